// Stand-in for Bukkit's Entity: what an event may hit or be hit by.
package org.bukkit.entity;

public class Entity {}
