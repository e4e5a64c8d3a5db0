/*
 * Pairs a status string, empty by default, with one Account record.
 */
package com.garnoro.poltekkes.api.callbacks;

import com.garnoro.poltekkes.api.models.Account;

import java.io.Serializable;

public class CallbackAccount implements Serializable {

    public String status = "";
    public Account data;
}
