/*
 * Holds one pending message (sequence, command, color, title, importance, type, event id) and
 * provides a list type and static helpers for queues of such messages. The list's contains,
 * addItem and removeItem methods and both static helpers synchronize on one static lock, so they
 * run one at a time across all lists. A message counts as priority when its importance is above
 * zero, and the next message picked is the first priority one, or else the head of the list.
 */
package jalnora.SIV.Class;

import jalnora.SIV.Enum.clsEnum;

import java.util.LinkedList;

public class clsMessage_En_Attente 
{
  private static final Object objLock = new Object();
  
  public static class clsLinkedList_Message_En_Attente extends LinkedList<clsMessage_En_Attente>
  {
    public boolean contains(Long  Sequence_ID)
    {
      synchronized(objLock)
      {
        
        try 
        {
          // Iterates over an array snapshot of the list, and matches on each message's Event_ID,
          // not its Sequence_ID field; a null argument never matches.
          Object[] ObjArray = super.toArray();
          for(Object obj : ObjArray) 
          {
            if(( (clsMessage_En_Attente) obj).Event_ID.equals(Sequence_ID)) 
              return true;
          }
          return false;
        } 
        catch (Exception ex) 
        {
          // Any failure, such as an element that is not a clsMessage_En_Attente, is logged and
          // reported as not found.
          clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
          return false;
        }
      }
    }
    
    public void addItem(clsMessage_En_Attente obj)
    {
      synchronized(objLock)
      {
        try 
        {
          super.add(obj);
        } 
        catch (Exception ex) 
        {
          clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
      }
    }  
    
    public void removeItem(clsMessage_En_Attente obj)
    {
      synchronized(objLock)
      {
        try 
        {
          super.remove(obj);
        } 
        catch (Exception ex) 
        {
          clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
      }
    }  
  }
  public String Numero_Sequence;
  public byte byteNumero_Commande;
  public clsEnum.eType_Couleur_MessageBox Couleur;
  public int Message_ID;
  public int Niveau_Importance; //0 = Normal   >0 = Prioritaire
  public String Titre;
  public String Comment;
  public clsEnum.eType_Message_En_Attente Type_Message;
  /**
   * Defaults to 0, so contains(0L) matches every message whose Event_ID was never set.
   */
  public Long Event_ID = 0L;
  public Long Sequence_ID;

  public static boolean Contient_Message_Prioritaire(LinkedList<clsMessage_En_Attente> lst)
  {
    synchronized(objLock)
    {
      try 
      {
        for(clsMessage_En_Attente obj:lst)
        {
          if(obj.Niveau_Importance>0) 
            return true;
        }
        return false;
      } 
      catch (Exception ex) 
      {
        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        return false;
      }
    }
  }
  
  /**
   * @return le premier message prioritaire, sinon le premier message de la liste
   */
  public static clsMessage_En_Attente Recupere_Prochain_Message(LinkedList<clsMessage_En_Attente> lst)
  {
    synchronized(objLock)
    {
      clsMessage_En_Attente objMessage=null;
      
      try 
      {
        for(clsMessage_En_Attente obj:lst)
        {
          // For importances [0, 2, 1], the first 0 is remembered and the 2 is returned; for [0, 0]
          // the first is returned, and for an empty list null.
          if(obj.Niveau_Importance>0) 
            return obj;
          if(objMessage==null)
            objMessage=obj;
        }
      } 
      catch (Exception ex) 
      {
        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
      }
      return objMessage;
    }
  }  
}
