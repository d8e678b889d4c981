/*
 * A TextView that keeps its entire text underlined. init adds a TextWatcher that puts an
 * UnderlineSpan over the whole text after every change, and it also underlines the text that is
 * already there. underlineText rebuilds the text as a SpannableString and sets it again, which
 * fires the watcher once more. m_modifyingText stops that second pass.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView permettant le soulignement du texte contenu
 */
public class clsTextView_Underline extends TextView {

	/**
	 * This is true while underlineText is calling setText. Without it, each setText would fire
	 * afterTextChanged and the call would repeat without end.
	 */
	private boolean m_modifyingText;

	// Contructeurs
	public clsTextView_Underline(Context context) {
		super(context);
		init();
	}

	public clsTextView_Underline(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public clsTextView_Underline(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		m_modifyingText = false;
		this.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (m_modifyingText) return;
				underlineText();
			}
		
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		// Text given in the layout is already set by the time the watcher is added, so it is
		// underlined here.
		underlineText();	}

	private void underlineText() {
		if (m_modifyingText) return ;

		m_modifyingText = true;
		SpannableString ss = new SpannableString(this.getText());
		// The span covers the text from index 0 to its length. Empty text gets a zero-length span.
		ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
		this.setText(ss);
		m_modifyingText = false;
	}

}
