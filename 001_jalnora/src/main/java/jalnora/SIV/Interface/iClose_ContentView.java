/*
 * Forwards Close to the listener given to setOnClosing, so a listener has to be set before Close
 * is called.
 */
package jalnora.SIV.Interface;

public class iClose_ContentView {

	
    iClosing myHandler;
    
    public interface iClosing {  
		void OnClosing();  
	};
    
    public void setOnClosing(iClosing eventListener) {  
    	myHandler = eventListener;  
    } 

    public void Close() {
    	myHandler.OnClosing();
    }
}
