package au.com.melmeren.application.model.action;

import b4.b_2;

import java.io.Serializable;

/**
 * <p>
 * Action carrying a message and a title to display.
 * </p>
 * 
 */
public final class MessageAction extends b_2 implements Serializable {

    private String message;
    private String title;
    private String iconURL;

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    /**
     * Sets the message that will be shown to the end user when the action
     * happens.
     * 
     * @param message
     *            message to be shown to the end user
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets the title that will be shown to the end user when the action happens.
     * 
     * @param title
     *            the title to be shown to the end user
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Both sides must already be equal by the superclass's rules. The class is final, so the
     * instanceof check accepts only another MessageAction.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessageAction)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        MessageAction that = (MessageAction) o;

        if (iconURL != null ? !iconURL.equals(that.iconURL) : that.iconURL != null) {
            return false;
        }
        if (message != null ? !message.equals(that.message) : that.message != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // iconURL is left out of this text, so two actions that differ only by icon print the
        // same.
        return "class=" + MessageAction.class.getSimpleName() + ":actionName=" + getActionName() + ":message=" + message + ":title=" + title
                + ":id=" + getID();
    }
}
