/*
 * Demo record whose only behaviour is toString, which prints id, name and home address. The fields
 * have no accessors.
 */
package com.almetor.platform.entity;

/**
 * 演示用的员工表 (DBUtils: 表 Employee)
 */
public class Employee {

    private int id;
    private String name;
    private String homeAddr;

    @Override
    public String toString() {
        return "Employee{id=" + id + ", name=" + name + ", homeAddr=" + homeAddr + "}";
    }
}
