// Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api), not the
// real thing: the stand-in APIs answer at once, so the result is already there. await returns it;
// setResultCallback hands it to the callback on the main thread, as Play services does.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result>
{
	private final R m_objResultat;

	// Stand-in plumbing: built by the stand-in APIs with their answer.
	public PendingResult(R objResultat)
	{
		m_objResultat = objResultat;
	}

	public R await(long lngDelai, TimeUnit objUnite)
	{
		return m_objResultat;
	}

	public void setResultCallback(final ResultCallback<? super R> objRappel)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				objRappel.onResult(m_objResultat);
			}
		});
	}
}
