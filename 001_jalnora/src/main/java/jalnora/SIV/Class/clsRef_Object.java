package jalnora.SIV.Class;

import jalnora.SIV.Extends.clsDialog;

public class clsRef_Object {

	//propriété contenant n'importe quoi
	public Object Object = null;
	
	//propriété contenant le dialog qui est lié à la task
	public clsDialog objDialog = null;
	
	private Object m_bolReponse = null;

	public clsRef_Object(){

		m_bolReponse = null;

	}

	public Object getReponse(){

		synchronized(this) { // peut-être a revoir


			return m_bolReponse;
		}
	}

	public void setReponse(boolean bolReponse){

		synchronized(this) { // peut-être a revoir


			m_bolReponse = bolReponse;
		}
	}
	
	public boolean getReponse_Boolean(){

		synchronized(this) { // peut-être a revoir

			if (m_bolReponse == null){
				return false;
			}

			return (Boolean)m_bolReponse;
		}
	}

}
