package jalnora.SIV.Class;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;

public class clsNavigation_Google_APIKey {

  private final Object objLock = new Object();
  
  private class clsList_Navigation_Google_APIKey
  {
    private String strKey = "";
    private Date dateRejet = null;
    private Boolean bolA_Retirer = false;
    
    private clsList_Navigation_Google_APIKey(String strKey)
    {
      this.strKey=strKey;
    }
    
  }
  public final ArrayList<clsList_Navigation_Google_APIKey> lstNavigation_Google_APIKey = new ArrayList<>();

  public String Recupere_Key()
  {
    try
    {
      ArrayList<String> lstTempKey = new ArrayList<>();
      synchronized (objLock) 
      {
        // A single key is returned even if it was blocked.
        if(lstNavigation_Google_APIKey.size()==0) return "";
        else if(lstNavigation_Google_APIKey.size()==1) return lstNavigation_Google_APIKey.get(0).strKey;
        else
        {
          for(clsList_Navigation_Google_APIKey obj:lstNavigation_Google_APIKey)
          {
            // getDate() is the day of the month. A key blocked today is skipped, and a key blocked
            // on any other day number is offered again. Month and year are not compared.
            if(obj.dateRejet==null || obj.dateRejet.getDate()!=new Date().getDate())
              lstTempKey.add(obj.strKey);
          }
        }
      }
      // If every key was blocked today, nextInt(0) throws and "" is returned. The random pick runs
      // outside the lock, on the local copy.
      return lstTempKey.get(new SecureRandom().nextInt(lstTempKey.size()));
    }
    catch(Exception ex)
    {
      return "";
    }
  }
  
  public void Block_Key(String strKey)
  {
    try
    {
        synchronized (objLock) 
        {
          for(clsList_Navigation_Google_APIKey obj:lstNavigation_Google_APIKey)
          {
            // A key not in the list is ignored. Only the first match is stamped.
            if(obj.strKey.equals(strKey))
            {
              obj.dateRejet = new Date();
              break;
            }
          }
        }
    }
    catch(Exception ex)
    {
      
    }
  }  
  
  public int size()
  {
    try
    {
      // Read without objLock.
      return lstNavigation_Google_APIKey.size();
    }
    catch(Exception ex)
    {
      return 0;
    }
  }
  
  public void Fill_Keys(String strKeys)
  {
    try   
    {
      synchronized (objLock) 
      {
        try 
        {
          for(clsList_Navigation_Google_APIKey obj : lstNavigation_Google_APIKey)
          { 
            // Every key is marked for removal first. Keys found in the new text are unmarked
            // below, and their rejection date is kept.
            obj.bolA_Retirer=true;
          }
          
          // Keys are separated by "\r\n" only. A blank line becomes an empty key. If strKeys is
          // null, the error is swallowed here, before anything is removed, so the list stays as it
          // was.
          String[] arrNewStrKey= strKeys.split("\r\n");  
          for(String strNewKey:arrNewStrKey)
          {
            strNewKey = strNewKey.trim();
            // bolExiste stays true when the key is not yet in the list. A key repeated in the text
            // is added only once.
            boolean bolExiste=true;
            for(clsList_Navigation_Google_APIKey obj : lstNavigation_Google_APIKey)
            {
              if(obj.strKey.equals(strNewKey))
              {
                obj.bolA_Retirer = false;
                bolExiste=false;
                break;
              }
            }
            if(bolExiste)
            { //Ajout de la clé
              lstNavigation_Google_APIKey.add(new clsList_Navigation_Google_APIKey(strNewKey));
            }
          }
          
          //On supprime les clés qui ne sont plus dans la liste
          ArrayList<clsList_Navigation_Google_APIKey> lstTemp = new ArrayList<>();
          // Collected first and removed afterwards, because removing inside this loop would break
          // the iteration.
          for(clsList_Navigation_Google_APIKey obj : lstNavigation_Google_APIKey)
          {
            if(obj.bolA_Retirer) lstTemp.add(obj);
          }
          for(clsList_Navigation_Google_APIKey obj : lstTemp)
          {
            lstNavigation_Google_APIKey.remove(obj);
          }
          
        }
        catch (Exception ex) 
        {
          
        }
      }
    }
    catch(Exception ex)
    { 
      
    }
  }
}
