/*
 * Runnable that opens the in-progress route's stop-by-stop view.
 */
package jalnora.SIV.Module;

final class modTransport_Medical_Ouvre_Route_Runnable implements Runnable{

    @Override
    public void run() {
        modTransport_Medical.Ouvre_Route_En_Cours();
    }
}
