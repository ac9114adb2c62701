/*
 * Carries a string key and an ActionArg argument object on top of NativeBaseBean, with plain
 * getters and setters that do no checks.
 */
package com.obrerel.model;

public class NativeRemoteActionBean extends NativeBaseBean {

    private String actionKey;
    private ActionArg actionArgs;

    public ActionArg getActionArgs() {
        return actionArgs;
    }

    public String getActionKey() {
        return actionKey;
    }

    public void setActionArgs(ActionArg actionArgs) {
        this.actionArgs = actionArgs;
    }

    public void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }
}
