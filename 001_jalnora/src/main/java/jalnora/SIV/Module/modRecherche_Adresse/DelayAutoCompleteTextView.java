package jalnora.SIV.Module.modRecherche_Adresse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Address field of the search dialog (layout recherche_osmand). The adapter's filter
 * (GeoAutoCompleteAdapter) asks the places service, so it runs only once typing has paused for
 * DELAI_FILTRE_MS instead of on every key.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXTE_CHANGE = 100;
    private static final int DELAI_FILTRE_MS = 750;

    private final Handler m_objHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Each new key cancels the pending filter, so only the last text is searched.
        m_objHandler.removeMessages(MESSAGE_TEXTE_CHANGE);
        m_objHandler.sendMessageDelayed(m_objHandler.obtainMessage(MESSAGE_TEXTE_CHANGE, keyCode, 0, text), DELAI_FILTRE_MS);
    }
}
