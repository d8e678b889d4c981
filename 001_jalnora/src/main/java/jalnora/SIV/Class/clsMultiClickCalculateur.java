package jalnora.SIV.Class;

import android.view.View;

/**
 * Classe utilisée dans le cadre de nombre de click lié à un seul objet.
 * */
public class clsMultiClickCalculateur 
{
  private View viewPrecedenteZone;
  private int intNbrClickActuel = 0 ;
  private long lngDebutMillis = 0L;
  
  /*
   * @return True si le nombre de click atteint intClickTarget dans le délai lngDelaiValiditeMs
   * */
  public boolean calculMultiClick(View vZone, int intNbrClick, int intClickTarget, long lngDelaiValiditeMs)
  {
  
    long lngMillis= System.currentTimeMillis();
      
    // The count restarts when the view changes or the window has expired. The window starts at the
    // first click, not the latest one.
    if (vZone!=viewPrecedenteZone || (lngMillis-lngDebutMillis)> lngDelaiValiditeMs)
    {
      lngDebutMillis =lngMillis;
      intNbrClickActuel=intNbrClick;  
      viewPrecedenteZone=vZone;
    }
    else
    {
      intNbrClickActuel+=intNbrClick;
    }
    
    // Fires once the count reaches intClickTarget. With target 3 and a 1000 ms delay, clicks at 0,
    // 400 and 800 ms return true on the third.
    if(intNbrClickActuel>intClickTarget-1)
    {
      // The count resets, but lngDebutMillis is kept. Clicks in the same view still within the
      // first window count again from zero.
      intNbrClickActuel=0;
      viewPrecedenteZone=vZone;
      return true;
    }
    
    return false;
  }  
}
