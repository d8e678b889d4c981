package jalnora.SIV.Class;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import java.util.regex.Matcher;

/**
 * Keeps the typed characters in m_strText and redraws the whole field from the mask on each
 * change. Each "*" in the mask is a slot, shown as pstrChar until it is filled.
 */
public class MaskTextWatcher implements TextWatcher {

    private EditText editText;
    private String m_strMask = "";
    private String m_strChar = "";
    private StringBuilder m_strText = null;
    private String m_strBefore = "";
    private boolean bolResetEditText = false;

    public MaskTextWatcher(EditText editText,String pstrMask,String pstrChar) {
        this.editText = editText;

        // Slots are held as "¥" because replaceFirst and replaceAll take a regex, and "*" on its
        // own is an invalid pattern. Any "¥" already in the mask also becomes a slot.
        m_strMask = pstrMask.replace("*", "¥");
        m_strChar = pstrChar;

        //Ajoute un AccessibilityDelegate au EditText pour forcer
        //le curseur à être placé dans l'édittext à la première
        //position du caractère à remplacer
        this.editText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);

                // On every selection change the caret jumps to the first placeholder, or to the
                // end when none is left, so typing always fills the next slot.
                if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
                    try {
                        int intReplaceIndex = editText.getText().toString().indexOf(pstrChar);
                        editText.setSelection(intReplaceIndex < 0 ? editText.getText().length() : intReplaceIndex);
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        // Detached while the text is rewritten, so that clear, append and setText do not re-enter
        // these callbacks and alter m_strText. It is added back at the end.
        editText.removeTextChangedListener(this);

        try {
            String strText = m_strText == null ? "" : m_strText.toString();
            String strResult = m_strMask;

            char[] chrFormattedText = strText.toCharArray();

            // Slots are filled left to right, and characters beyond the slot count are ignored.
            // With mask "***-***", char "_" and text "AB1", the result is "AB1-___".
            for (char c : chrFormattedText) {
                if (strResult.contains("¥"))
                    strResult = strResult.replaceFirst("¥", Matcher.quoteReplacement("" + c));
                else
                    break;
            }

            strResult = strResult.replaceAll("¥", m_strChar);

            // Filters are removed before appending, so a length filter cannot cut the full mask
            // string.
            s.setFilters(new InputFilter[]{});
            s.clear();

            s.append(strResult.toUpperCase());

            if (bolResetEditText == true) {
                editText.setText(strResult.toUpperCase());
            }

            int intReplaceIndex = editText.getText().toString().indexOf(m_strChar);
            editText.setSelection(intReplaceIndex < 0 ? editText.getText().length() : intReplaceIndex);
        } catch (Exception ex) {
        }

        editText.addTextChangedListener(this);
    }

    @Override
    public synchronized void beforeTextChanged(CharSequence s, int start, int count,int after) {
        m_strBefore = s.toString();
    }

    @Override
    public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            String strText = s.toString();

            if (m_strText == null) {
                m_strText = new StringBuilder();
                m_strText.append(strText);
            } else if (strText.equals(m_strMask.replaceAll("¥", m_strChar))) {
                m_strText = new StringBuilder();
            } else {
                // A change that grows the text by more than two characters at once, as a paste
                // does, asks afterTextChanged for a full setText.
                if (strText.length() - m_strBefore.length() > 2) {
                    bolResetEditText = true;
                }

                String strNewText = "";

                //Détermine s'il s'agit d'un ajout ou d'un enlèvement
                if (count > before) {
                    //S'assure que le nombre de caractères dans le masque soit supérieur que le nombre caractères
                    // de la chaine avant d'ajouter les nouveaux.
                    if ((m_strText.length() + m_strMask.replace("¥", "").length()) < m_strMask.length()) {
                        //S'il s'agit d'un ajout, détermine si c'est à la suite du texte existant ou au milieu
                        if (before == 0) {
                            // When typing at the end, only the last inserted character is kept.
                            int intLastValue = start + count;
                            strNewText = strText.substring(intLastValue - 1, intLastValue);
                        } else {
                            start += before;
                            strNewText = strText.substring(start, start + count - before);
                        }

                        //Ajout la nouvelle lettre au texte précédent.
                        m_strText.append(strNewText);
                    }
                } else if (count < before && m_strText.length() > 0) {
                    // Any change that removes more than it inserts drops the last stored
                    // character, wherever the caret is.
                    m_strText.deleteCharAt(m_strText.length() - 1);
                }
            }
        } catch (Exception ex) {
        }
    }
}
