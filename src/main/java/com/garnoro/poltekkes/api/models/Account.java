/*
 * Holds one Account as four public String fields, each null until assigned.
 */
package com.garnoro.poltekkes.api.models;

import java.io.Serializable;

public class Account implements Serializable {

    public String nama;

    public String id_dept;

    public String dept;

    public String auth;
}
