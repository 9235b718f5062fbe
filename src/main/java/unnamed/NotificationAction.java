/*
 * Holds the data for one notification action button: icon, title, PendingIntent, extras and
 * remote-input arrays.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

public class NotificationAction {

    public final int semanticAction;
    public boolean allowGeneratedReplies = true;
    public PendingIntent actionIntent;
    public boolean showsUserInterface;
    public int icon;
    public CharSequence title;
    public final Bundle extras;
    public final RemoteInput[] remoteInputs;
    public final RemoteInput[] dataOnlyRemoteInputs;

    /**
     * The title is cut to the length limit, extras start empty, both remote-input arrays are null
     * and semanticAction is 0, while allowGeneratedReplies and showsUserInterface start true.
     */
    public NotificationAction(int icon, CharSequence title, PendingIntent actionIntent) {
        this.allowGeneratedReplies = true;
        this.icon = icon;
        this.title = limitCharSequenceLength(title);
        this.actionIntent = actionIntent;
        this.extras = new Bundle();
        this.remoteInputs = null;
        this.dataOnlyRemoteInputs = null;
        this.showsUserInterface = true;
        this.semanticAction = 0;
        this.allowGeneratedReplies = true;
    }

    /**
     * Cuts a text longer than 5 * 1024 characters to that length.
     */
    public static CharSequence limitCharSequenceLength(CharSequence charSequence) {
        // Null passes through unchanged. A 6000-character title comes back as its first 5120
        // characters, while one of exactly 5120 is returned as is.
        if (charSequence != null && charSequence.length() > 5 * 1024) {
            return charSequence.subSequence(0, 5 * 1024);
        }
        return charSequence;
    }
}
