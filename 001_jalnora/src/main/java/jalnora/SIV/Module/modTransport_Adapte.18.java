package jalnora.SIV.Module;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.norlalix.osm.LatLon;
import net.norlalix.plus.views.OsmandMapTileView;

public class modTransport_Adapte {

    public static HashMap<?, ?> m_hmSequence = null;
    public static final NumberFormat objFormatter = NumberFormat.getCurrencyInstance(Locale.CANADA);

    /**
     * Both flags start false and are set only by the price display below.
     */
    public static class clsRes_Affiche_Compteur{
        Boolean bolAccept_Changement_Prix = false;
        Boolean bolMode_Paiement_A_Valider = false;
    }



    public static class Sommaire{

        /**
         * Shows the kept stops on the mini map, starts navigation to the last one and zooms to fit
         * them. Returns the zoom area, or null when fewer than two stops are kept or an error
         * occurs.
         */
        public static clsUtils.clsInfo_ZoomSpan Affiche_Arret_Sur_Carte(OsmandMapTileView pobjMapView, ArrayList<clsInfo_Arret> pobjListeArret){

            try{
                ArrayList<LatLon> objListeLatLon = new ArrayList<LatLon>();
                ArrayList<LatLon> objListeFavori = new ArrayList<LatLon>();
                Location objLct_Vehicule = new Location("map");

                double dblMinLat;
                double dblMaxLat;
                double dblMinLon;
                double dblMaxLon;
                int i = 0;

                // The block limit is taken from the sequence's Date_TA value, with an empty string
                // when it is absent.
                int iNoBlockMax = Trouve_NoBlock_Max_A_Afficher(clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, ""));

                LatLon ptMilieu = null;

                for(clsInfo_Arret objArret : pobjListeArret){

                    // Only stops with status 0 are kept. A block limit of -1 means no limit;
                    // otherwise stops in later blocks are left off the map.
                    if((iNoBlockMax == -1 || objArret.NoBlock <= iNoBlockMax) && objArret.Statut == 0){

                        // The first kept stop stands for the vehicle position and is not added to
                        // the intermediate list.
                        if(i == 0){
                            objLct_Vehicule.setLatitude(objArret.Latitude);
                            objLct_Vehicule.setLongitude(objArret.Longitude);
                        }
                        else {
                            ptMilieu = new LatLon(objArret.Latitude, objArret.Longitude);
                            objListeFavori.add(new LatLon(objArret.Latitude, objArret.Longitude));
                        }
                        objListeLatLon.add(new LatLon(objArret.Latitude, objArret.Longitude));
                        i++;
                    }
                }

                if(objListeFavori.size() > 0) {
                    // The last kept stop becomes the navigation target, so it is dropped here,
                    // leaving only the stops between the first and the last.
                    objListeFavori.remove(objListeFavori.size() - 1);
                }

                // This is set only by a second kept stop, so the map is updated only when at least
                // two stops pass the filter. With fewer, the method returns null.
                if(ptMilieu != null) {

                    // Navigates to the last kept stop, with the route passing through every kept
                    // stop in order, the first one included.
                    objGlobal.objMain.mapLayers_MiniMap.getNavigationLayer().setPointToNavigate(objListeLatLon.get(objListeLatLon.size() - 1), objListeLatLon);

                    dblMinLat = dblMaxLat = dblMinLon = dblMaxLon = 0.0;

                    // 0.0 marks a bound that has not been set yet
                    for(LatLon objLatLon : objListeLatLon) {
                        dblMinLat = objLatLon.getLatitude() < dblMinLat || dblMinLat == 0.0 ? objLatLon.getLatitude() : dblMinLat;
                        dblMaxLat = objLatLon.getLatitude() > dblMaxLat || dblMaxLat == 0.0 ? objLatLon.getLatitude() : dblMaxLat;
                        dblMinLon = objLatLon.getLongitude() < dblMinLon || dblMinLon == 0.0 ? objLatLon.getLongitude() : dblMinLon;
                        dblMaxLon = objLatLon.getLongitude() > dblMaxLon || dblMaxLon == 0.0 ? objLatLon.getLongitude() : dblMaxLon;
                    }
                    clsUtils.clsInfo_ZoomSpan objZoomSpan = new clsUtils.clsInfo_ZoomSpan();
                    // Centre and span of the bounding box. For example, latitudes 45.50 and 45.56
                    // give a centre of 45.53 and a span of 0.06.
                    objZoomSpan.latitude = (dblMaxLat + dblMinLat) / 2;
                    objZoomSpan.longitude = (dblMaxLon + dblMinLon) / 2;
                    objZoomSpan.reqLatSpan = dblMaxLat - dblMinLat;
                    objZoomSpan.reqLonSpan = dblMaxLon - dblMinLon;

                    objGlobal.objMain.mapView_MiniMap.setLatLon_ZoomToSpan(objZoomSpan.latitude, objZoomSpan.longitude, objZoomSpan.reqLatSpan, objZoomSpan.reqLonSpan);

                    pobjListeArret.size();

                    return objZoomSpan;
                }
            } catch (Exception e){
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
            return null;
        }

        /**
         * Fills the price field for one request and reports whether the price may be changed and
         * whether the payment mode still needs validation. On an exception, the flags set so far
         * are returned.
         */
        private static clsRes_Affiche_Compteur Affiche_Et_Configure_Prix_Sommaire(View pobjView, HashMap<?,?> pobjDemande, Boolean pbolPaiement_Compteur){

            clsRes_Affiche_Compteur objRes = new clsRes_Affiche_Compteur();

            Double dblPrix = clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Prix_Voiture, 0.0);
            Double dblCoutTotal = clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Cout_Total, 0.0);
            Boolean bolAfficherEstime = clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Affiche_Estime, false);
            Boolean bolSurCompteur = clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, false);


            try{
                //Verifier si le layout de prix es visible
                if(((LinearLayout)pobjView.findViewById(R.id.Layout_Prix)).getVisibility() == View.GONE){
                    // A hidden price layout skips the meter branch, so the given car price or the
                    // total cost is shown instead.
                    bolSurCompteur = false;
                }

                if(bolSurCompteur){

                    if(!pbolPaiement_Compteur && !clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Desactive)){

                        // The price may be changed only for meter types other than virtual and
                        // hourly.
                        if(clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Compteur_Virtuel)
                                || clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Compteur_A_Heure)
                                || clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Desactive)){
                            objRes.bolAccept_Changement_Prix = false;
                        }
                        else {
                            objRes.bolAccept_Changement_Prix = true;
                        }

                        // Display priority is a set car price, then the estimate when allowed,
                        // then a label for the meter type.
                        if(dblPrix != 0.0){

                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLACK);
                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblPrix));
                        }else if(bolAfficherEstime){

                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLACK);
                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblCoutTotal));
                        }else if(clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Compteur_Virtuel)){
                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.RED);
                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(clsUtils.GetString(R.string.Titre_Compteur_Virtuel));
                        }else if(clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Compteur_A_Heure)){

                            double dblPrixAHeure = 0.0;

                            // The hourly price is computed only once the vehicle status is "2" or
                            // the request already has minutes. Until then the hourly title is
                            // shown in blue.
                            if(clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_Vehicule, "0").equals("2") || clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nombre_Minute_Tournee, 0.0) > 0){
                                dblPrixAHeure = Calcule_Prix_A_Heure(pobjDemande);
                            }

                            if(dblPrixAHeure > 0.0){
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLACK);
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblPrixAHeure));
                            }
                            else {
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLUE);
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(clsUtils.GetString(R.string.Titre_Compteur_A_Heure));
                            }
                            objRes.bolAccept_Changement_Prix = false;
                        }
                        else{
                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.RED);

                            // With the STAC configuration, a nonzero total cost replaces the meter
                            // label. The payment mode must be validated only when the label is
                            // shown.
                            if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STAC && dblCoutTotal != 0.0){
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblCoutTotal));
                            }else{
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(clsUtils.GetString(R.string.Titre_Compteur));
                                objRes.bolMode_Paiement_A_Valider = true;
                            }
                        }
                    }else{
                        // When paying by meter or when the meter is disabled, a dashed placeholder
                        // is shown and the price cannot be changed.
                        objRes.bolAccept_Changement_Prix = false;
                        ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.RED);
                        ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText("  ---  ");
                    }
                }else if(clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Prix_Donner, false)){
                    ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLACK);
                    ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblPrix));
                }else{
                    ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLACK);
                    ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblCoutTotal));
                }

            } catch (Exception e){
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
            return objRes;
        }
    }
}
