// Stand-in for the SuperNova emoji library's picker (not served): a small list of emoji.
package hani.momanii.supernova_emoji_library.Actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {
    static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDC4D", "\u2764\uFE0F", "\uD83C\uDFB5"};

    private final Context context;
    private final EmojiconEditText editText;
    private final ImageView button;

    /**
     * The rootView argument is ignored here, whereas the library anchors its emoji keyboard popup
     * to it; this stub instead offers six fixed emoji in a plain dialog.
     */
    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView button) {
        this.context = context;
        this.editText = editText;
        this.button = button;
    }

    /** Makes the button open the picker; the chosen emoji goes into the text at the cursor. */
    public void ShowEmojIcon() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setItems(EMOJI, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int start = Math.max(editText.getSelectionStart(), 0);
                        int end = Math.max(editText.getSelectionEnd(), 0);
                        editText.getText().replace(Math.min(start, end), Math.max(start, end), EMOJI[which]);
                    }
                }).show();
            }
        });
    }
}
