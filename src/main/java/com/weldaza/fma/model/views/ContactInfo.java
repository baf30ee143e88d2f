package com.weldaza.fma.model.views;

import android.view.View;

/**
 * One row of the studio's contact screen: a kind, a title and the text shown (or, for action
 * rows, the address the action opens), with an optional action for the row's button.
 */
public class ContactInfo {

    /**
     * The row kinds; ContactInfoAdapter picks each row's layout from it.
     */
    public enum ContactInfoType {
        ContactLogo, ContactAddress, ContactHours, ContactComments, ContactPhone, ContactEmail, ContactButton
    }

    /**
     * Called when the button of a row is tapped.
     */
    public interface ContactItemActionListener {
        void onContactItemActionClick(View view, ContactInfo contactInfo);
    }

    /**
     * All fields are final, so a row is fixed once built; build a new row to change one.
     */
    private final ContactInfoType type;
    private final String title;
    private final String info;
    private final ContactItemActionListener actionListener;

    /**
     * No argument is checked, so a null listener passes through for rows without an action.
     */
    public ContactInfo(ContactInfoType type, String title, String info, ContactItemActionListener actionListener) {
        this.type = type;
        this.title = title;
        this.info = info;
        this.actionListener = actionListener;
    }

    public ContactInfoType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public ContactItemActionListener getActionListener() {
        return actionListener;
    }
}
