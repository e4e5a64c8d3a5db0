/*
 * Carries status and data strings, both empty rather than null by default.
 */
package com.garnoro.poltekkes.api.callbacks;

import java.io.Serializable;

public class CallbackPost implements Serializable {

    public String status = "";

    public String data = "";

}
