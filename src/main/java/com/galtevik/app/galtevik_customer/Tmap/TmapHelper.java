/*
 * Keeps one shared instance that owns the three map views (main, POI search and the sub view that
 * tracks the taxi), the committed and pending start/destination items, the taxi markers and the
 * drawn route. Every map-data query runs in a background AsyncTask subclass. Callers start a
 * request with a method such as findMainCenterPoint, drawMapPath or autoComplete, and the request
 * takes a number from one shared counter. Its onPostExecute passes the result to a synchronized
 * setAsyncTaskResult* method, which applies it only if it is newer than the last result of that
 * kind. Applied results go to the views registered through setSearchView and setMainView, and to
 * DataMgr, whose message methods notify the main and taxi-move screens. The current DataMgr mode
 * decides which item and which map each result updates, and initBitmap must run before the taxi
 * methods and before the main and sub views are built.
 */
package com.galtevik.app.galtevik_customer.Tmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.Adapter.TmapPoiAdapter;
import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.GPS.GPSHelper;
import com.galtevik.app.galtevik_customer.HardwareMgr;
import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.GalteVikLog;
import com.galtevik.app.galtevik_customer.R;
import com.cysanix.Tmap.TMapData;
import com.cysanix.Tmap.TMapMarkerItem;
import com.cysanix.Tmap.TMapPOIItem;
import com.cysanix.Tmap.TMapPoint;
import com.cysanix.Tmap.TMapPolyLine;
import com.cysanix.Tmap.TMapView;
import com.cysanix.Tmap.util.HttpConnect;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Used as a process-wide singleton through getInstance. Almost every public method synchronizes on
 * the instance, so the background task callbacks and UI calls never interleave inside one method.
 */
public class TmapHelper {

    /**
     * Created lazily by getInstance and never reset, so all screens share one set of maps, items
     * and counters.
     */
    private static TmapHelper tmapHelper = null;

    /**
     * Main map with the committed start, the drawn route and the zoom fitting. Null until
     * initTmapMain and again after deleteTmapMain, and every method that uses it checks for null
     * first.
     */
    private TMapView m_MapViewMain = null;
    /**
     * POI-search map, whose center point drives the name lookup for the start or destination being
     * picked.
     */
    private TMapView m_MapViewPoi = null;
    /**
     * Sub map that shows the taxi markers and the sub route. setTaxiVisible and setSubPath do
     * nothing while it is null.
     */
    private TMapView m_MapViewSub = null;

    /**
     * Committed start and destination. Their noorLon/noorLat strings feed the validity checks,
     * route requests, fare requests and zoom fitting.
     */
    private TMapPOIItem m_tiStart = null;
    private TMapPOIItem m_tiArrive = null;
    /**
     * Pending picks on the POI screen. setMainTmapPOIItem copies one into the committed item, and
     * the DataMgr mode (START or not) selects which.
     */
    private TMapPOIItem m_tiSearchStart = null;
    private TMapPOIItem m_tiSearchArrive = null;

    /**
     * Built from the same route coordinates but with separate point objects. m_tplPath is drawn on
     * the main map and m_tplPathSub is added to the sub map by setSubPath.
     */
    private TMapPolyLine m_tplPath = null;
    private TMapPolyLine m_tplPathSub = null;

    /**
     * Both markers are always moved to the same point. Only their visibility values differ,
     * depending on m_bTaxiRight, so the taxi icon faces the travel direction.
     */
    private TMapMarkerItem m_TmapMarkerTaxiRight = null;
    private TMapMarkerItem m_TmapMarkerTaxiLeft = null;

    /**
     * Created once by initBitmap at one third of the drawable size. The left taxi bitmap is the
     * right one mirrored horizontally.
     */
    private Bitmap m_bitmapStart = null;
    private Bitmap m_bitmapArrive = null;
    private Bitmap m_bitmapTaxiRight = null;
    private Bitmap m_bitmapTaxiLeft = null;

    /**
     * Context given to initTmapPoi. The autocomplete result handler also uses it to build its
     * ArrayAdapter, so autocomplete results expect initTmapPoi to have run.
     */
    private Context m_ContextPoi = null;

    /**
     * True while an autocomplete request is in flight, which keeps at most one running at a time.
     * Cleared by setAsyncTaskResultAutoComplete.
     */
    private boolean m_bIngAc = false;
    /**
     * Stays true until the first GPS fix has recentered the main map, or until the user scrolls
     * the main map, whichever comes first.
     */
    private boolean m_bFirstSetLoaction = true;
    /**
     * Set by a scroll-start event and consumed by the matching scroll-end event, so a lookup
     * happens once per user gesture.
     */
    private boolean m_bScrollMain = false;
    private boolean m_bScrollPoi = false;
    /**
     * When true, each taxi position update recenters the sub map on the taxi. The first user
     * scroll on the sub map turns it off.
     */
    private boolean m_bTakeonCurPos = false;
    private boolean m_bTaxiRight = true;

    /**
     * Latest keyword typed, which may be newer than the keyword of the request in flight. The
     * result handler compares against it to decide whether to ask again.
     */
    private String m_strAc = "";

    private ListView m_lvAutoComplete = null;
    private ListView m_lvPoi = null;
    private Button m_btnStart = null;
    private TextView m_tvFindName = null;

    /**
     * Shared request counter. It starts at 1 while every per-kind watermark below starts at 0, so
     * the first result of each kind always passes the newer-than check.
     */
    private int m_nNumberAsyncTask = 1;
    /**
     * Per-kind watermarks: the number of the last applied result. A result whose number is not
     * greater is dropped as stale.
     */
    private int m_nNumberDrawMapPath = 0;
    private int m_nNumberFindAroundNamePOI = 0;
    private int m_nNumberAutoComplete = 0;
    private int m_nNumberFindPoi = 0;
    private int m_nNumberFindTakeonoffPoi= 0;

    /**
     * Starts the four items empty rather than null, so the getters and the field copies between
     * search and committed items never dereference null.
     */
    public TmapHelper()
    {
        m_tiStart = new TMapPOIItem();
        m_tiArrive = new TMapPOIItem();
        m_tiSearchStart = new TMapPOIItem();
        m_tiSearchArrive = new TMapPOIItem();
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still produce one instance.
     */
    public static TmapHelper getInstance()
    {
        synchronized(TmapHelper.class)
        {
            if(tmapHelper == null)
            {
                tmapHelper = new TmapHelper();
                GalteVikLog.d("new TmapHelper()");
            }
        }
        return tmapHelper;
    }

    synchronized private void setTaxiDirection(boolean bTaxiRight) {m_bTaxiRight = bTaxiRight;}
    synchronized private boolean isTaxiRight() {return m_bTaxiRight;}
    synchronized private void setStrAc(String strText) {m_strAc = strText;}
    synchronized private String getStrAc() {return m_strAc;}
    synchronized private void setIngAc(boolean bIngAc) {m_bIngAc = bIngAc;}
    synchronized private boolean isIngAc() {return m_bIngAc;}
    /**
     * Clearing the first-fix flag here means a GPS fix arriving after the user touched the main
     * map no longer pulls the map back to the device position.
     */
    synchronized public void setTouchMain() {m_bFirstSetLoaction = false;}
    /**
     * Post-increment: the first call returns 1 and leaves 2, so every request gets a distinct,
     * increasing number across all task kinds.
     */
    synchronized private int getNumberAsyncTask() {return m_nNumberAsyncTask++;}

    /**
     * Called on each location update. Only the first usable fix saves the position and recenters
     * the main map, but every fix is offered to the taxi marker.
     */
    synchronized public void changeLocation()
    {
        Location location = GPSHelper.getInstance().getLastLocation();

        if(location != null)
        {
            // One-time step: clears the flag before acting so later fixes skip this block even if
            // the recenter fails.
            if(true == m_bFirstSetLoaction)
            {
                m_bFirstSetLoaction = false;
                // Saved as strings (longitude as X, latitude as Y), matching the form read back by
                // getLastGpsPosX/Y when the maps are created.
                String strPosX = "" + location.getLongitude();
                String strPosY = "" + location.getLatitude();
                DataMgr.getInstance().saveLastGps(strPosX, strPosY);
                // Only the screens that show the main map are recentered. The name lookup then
                // labels the new center.
                if( DataMgr.getInstance().getModeType()==DataMgr.MODE_MAIN ||
                        DataMgr.MODE_START == DataMgr.getInstance().getModeType() ||
                        DataMgr.MODE_ARRIVE == DataMgr.getInstance().getModeType())
                {
                    GalteVikLog.d("setLoctaion -> setMainCenterPoint");
                    setMainCenterPoint(location.getLongitude(),location.getLatitude());
                    findMainCenterPoint();
                }
            }

            // Runs on every fix, not only the first. setTaxiPointFromGps ignores it outside the
            // boarding modes.
            setTaxiPointFromGps();
        }
    }

    /**
     * Jumps to the current GPS fix when GPS use is enabled and the fix is valid. MODE_MAIN moves
     * the main map, and any other mode moves the POI map. Each path then starts a name lookup at
     * the new center.
     */
    synchronized public void applyLocation(int nModeType)
    {
        if(true == DataMgr.getInstance().isUseGps())
        {
            Location location = GPSHelper.getInstance().getLastLocation();

            if(location != null)
            {
                if(true == GalteVikDefine.isValidXY(location.getLongitude(), location.getLatitude()))
                {
                    if(nModeType == DataMgr.MODE_MAIN)
                    {
                        setMainCenterPoint(location.getLongitude(), location.getLatitude());
                        findMainCenterPoint();
                    }
                    else
                    {
                        setPoiCenterPoint(location.getLongitude(), location.getLatitude());
                        findPoiCenterPoint();
                    }
                }
            }
        }
    }

    /**
     * Turning the follow option on recenters the sub map on the taxi at once. Turning it off only
     * clears the flag. getTaxiPoint needs the markers from initBitmap.
     */
    synchronized public void setTakeonCurPos(boolean isChecked)
    {
        m_bTakeonCurPos = isChecked;

        if(true == m_bTakeonCurPos)
        {
            TMapPoint tpTaxi = getTaxiPoint();
            if(tpTaxi != null)
            {
                if(true == GalteVikDefine.isValidXY(tpTaxi.getLongitude(), tpTaxi.getLatitude()))
                {
                    setSubCenterPoint(tpTaxi.getLongitude(), tpTaxi.getLatitude());
                    GalteVikLog.d("setTakeonCurPos setSubCenterPoint");
                }
            }
        }
    }

    synchronized public boolean isTakeonCurPos() {return m_bTakeonCurPos;}

    /**
     * Registers the search-screen views that the autocomplete, POI-list and name-lookup results
     * write into. Any of them may be null, and each writer checks.
     */
    synchronized public void setSearchView(ListView lvAutoComplete, ListView lvPoi, TextView tvFindName)
    {
        m_lvAutoComplete = lvAutoComplete;
        m_lvPoi = lvPoi;
        m_tvFindName = tvFindName;
    }

    /**
     * The start button whose text the main-map name lookup replaces.
     */
    synchronized public void setMainView(Button btnStart)
    {
        m_btnStart = btnStart;
    }

    /**
     * Builds a new adapter even for a null or empty list. Only an in-range position is checked,
     * scrolled to and made the pending search item, which also recenters the POI map on it.
     */
    synchronized public void setPoiListView(ArrayList<TMapPOIItem> arrPoiItem, int position)
    {
        TmapPoiAdapter adapter = new TmapPoiAdapter(arrPoiItem);
        if(m_lvPoi != null)
        {
            m_lvPoi.setAdapter(adapter);
            // For example, an empty list with position 0 fails size() > 0, so the previous pending
            // item is left untouched.
            if(arrPoiItem != null && arrPoiItem.size() > position)
            {
                m_lvPoi.setItemChecked(position,true);
                m_lvPoi.setSelection(position);
                setSearchTmapPOIItem(arrPoiItem.get(position));
            }
        }
    }

    /**
     * Chooses a zoom level for a start/arrive pair by looking up the longitude span and the
     * latitude span in two threshold tables. It takes the smaller (farther-out) level and caps the
     * result at 17.
     */
    public static int getDrawPathZoomLevel(TMapPoint tpStart, TMapPoint tpArrive, boolean bFull)
    {
        int nZoomLevelLong = 0;
        int nZoomLevelLati = 0;
        int nZoomLevel = 0;
        double dGapLong = 0.0;
        double dGapLati = 0.0;

        GalteVikLog.d("tpStart[" + tpStart.getLongitude() + ", " + tpStart.getLatitude() + "] tpArrive[" + tpArrive.getLongitude() + ", " + tpArrive.getLatitude() + "]");

        // Absolute differences, so the order of the two points does not matter.
        if(tpStart.getLongitude() > tpArrive.getLongitude()) dGapLong = tpStart.getLongitude() - tpArrive.getLongitude();
        else dGapLong = tpArrive.getLongitude() - tpStart.getLongitude();

        if(tpStart.getLatitude() > tpArrive.getLatitude()) dGapLati = tpStart.getLatitude() - tpArrive.getLatitude();
        else dGapLati = tpArrive.getLatitude() - tpStart.getLatitude();

        // Pads the spans before the lookup: longitude by 10%, latitude by 40% normally or shrunk
        // to 80% when bFull. A larger span maps to a lower (wider) zoom level.
        dGapLong *= 1.1;
        if(true == bFull) dGapLati *= 0.80;
        else dGapLati *= 1.4;

        // Each bound is about twice the previous one, so each level step covers double the span.
        // Example: a 0.01 longitude gap becomes 0.011 after padding, which is under 0.015449524,
        // giving 15. Spans beyond the table also give 6.
        if(dGapLong < 0.000987053) nZoomLevelLong = 19;
        else if(dGapLong < 0.001931190) nZoomLevelLong = 18;
        else if(dGapLong < 0.003862381) nZoomLevelLong = 17;
        else if(dGapLong < 0.007724762) nZoomLevelLong = 16;
        else if(dGapLong < 0.015449524) nZoomLevelLong = 15;
        else if(dGapLong < 0.030899048) nZoomLevelLong = 14;
        else if(dGapLong < 0.061798096) nZoomLevelLong = 13;
        else if(dGapLong < 0.123596191) nZoomLevelLong = 12;
        else if(dGapLong < 0.247192383) nZoomLevelLong = 11;
        else if(dGapLong < 0.494384766) nZoomLevelLong = 10;
        else if(dGapLong < 0.988769531) nZoomLevelLong = 9;
        else if(dGapLong < 1.977539063) nZoomLevelLong = 8;
        else if(dGapLong < 3.955078125) nZoomLevelLong = 7;
        else if(dGapLong < 7.910156250) nZoomLevelLong = 6;
        else nZoomLevelLong = 6;

        // Example with bFull false: a 0.005 latitude gap becomes 0.007, which is at least
        // 0.006487420 but under 0.012974840, giving 15. With the longitude example, the result is
        // min(15, 15) = 15.
        if(dGapLati < 0.000817313) nZoomLevelLati = 19;
        else if(dGapLati < 0.001617598) nZoomLevelLati = 18;
        else if(dGapLati < 0.003235196) nZoomLevelLati = 17;
        else if(dGapLati < 0.006487420) nZoomLevelLati = 16;
        else if(dGapLati < 0.012974840) nZoomLevelLati = 15;
        else if(dGapLati < 0.025949679) nZoomLevelLati = 14;
        else if(dGapLati < 0.051899358) nZoomLevelLati = 13;
        else if(dGapLati < 0.103798712) nZoomLevelLati = 12;
        else if(dGapLati < 0.207597389) nZoomLevelLati = 11;
        else if(dGapLati < 0.415194497) nZoomLevelLati = 10;
        else if(dGapLati < 0.830386748) nZoomLevelLati = 9;
        else if(dGapLati < 1.660755531) nZoomLevelLati = 8;
        else if(dGapLati < 3.321367269) nZoomLevelLati = 7;
        else if(dGapLati < 6.641581897) nZoomLevelLati = 6;
        else nZoomLevelLati = 6;

        // The smaller level wins so that both spans fit. Longitude 14 and latitude 16 give 14.
        if(nZoomLevelLong > nZoomLevelLati) nZoomLevel = nZoomLevelLati;
        else nZoomLevel = nZoomLevelLong;

        // Even two nearly equal points never zoom closer than 17.
        if(nZoomLevel > 17) nZoomLevel = 17;

        GalteVikLog.d("dGapLong[" + dGapLong + ", " + nZoomLevelLong + "] dGapLati[" + dGapLati + ", " + nZoomLevelLati + "] nZoomLevel[" + nZoomLevel + "]");

        return nZoomLevel;
    }

    /**
     * Creates each bitmap only if still null, so repeated calls cost nothing. It then makes sure
     * the taxi markers exist, since they take these bitmaps as icons.
     */
    public void initBitmap(Context context)
    {
        if(m_bitmapStart == null)
        {
            Bitmap bitmapResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_map);
            // Scaled to one third in each dimension without filtering. A 90x60 drawable becomes
            // 30x20, using integer division.
            m_bitmapStart = Bitmap.createScaledBitmap(bitmapResource, bitmapResource.getWidth() / 3, bitmapResource.getHeight() / 3, false);
        }

        if(m_bitmapArrive == null)
        {
            Bitmap bitmapResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrive_map);
            m_bitmapArrive = Bitmap.createScaledBitmap(bitmapResource, bitmapResource.getWidth() / 3, bitmapResource.getHeight() / 3, false);
        }

        if(m_bitmapTaxiRight == null)
        {
            Bitmap bitmapResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.taxi);
            m_bitmapTaxiRight = Bitmap.createScaledBitmap(bitmapResource, bitmapResource.getWidth() / 3, bitmapResource.getHeight() / 3, false);
        }

        if(m_bitmapTaxiLeft == null)
        {
            Bitmap bitmapResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.taxi);
            Bitmap bitmapResourceTmp = Bitmap.createScaledBitmap(bitmapResource, bitmapResource.getWidth() / 3, bitmapResource.getHeight() / 3, false);

            // A horizontal scale of -1 mirrors the scaled taxi image left-to-right, so one
            // drawable serves both directions.
            Matrix m = new Matrix();
            m.setScale(-1, 1);

            m_bitmapTaxiLeft = Bitmap.createBitmap(bitmapResourceTmp, 0, 0, bitmapResourceTmp.getWidth(), bitmapResourceTmp.getHeight(), m, false);
        }

        initTmapMarker(context);
    }

    /**
     * Creates the two taxi markers once, with their icons and callouts turned off. Both start with
     * the same visibility value until setTaxiVisible swaps one of them.
     */
    void initTmapMarker(Context context)
    {
        if(m_TmapMarkerTaxiRight == null)
        {
            m_TmapMarkerTaxiRight = new TMapMarkerItem();
            m_TmapMarkerTaxiRight.setIcon(m_bitmapTaxiRight);
            m_TmapMarkerTaxiRight.setAutoCalloutVisible(false);
            m_TmapMarkerTaxiRight.setVisible(1);
            m_TmapMarkerTaxiRight.setCanShowCallout(false);
        }

        if(m_TmapMarkerTaxiLeft == null)
        {
            m_TmapMarkerTaxiLeft = new TMapMarkerItem();
            m_TmapMarkerTaxiLeft.setIcon(m_bitmapTaxiLeft);
            m_TmapMarkerTaxiLeft.setAutoCalloutVisible(false);
            m_TmapMarkerTaxiLeft.setVisible(1);
            m_TmapMarkerTaxiLeft.setCanShowCallout(false);
        }
    }

    /**
     * DataMgr keeps X as longitude and Y as latitude, while TMapPoint takes latitude first, hence
     * PosY before PosX. It is flagged as a non-GPS point.
     */
    synchronized public void setTaxiPointFromServer()
    {
        setTaxiPoint(new TMapPoint(DataMgr.getInstance().getPosY(), DataMgr.getInstance().getPosX()),false, DataMgr.getInstance().isValidRight(), DataMgr.getInstance().isTaxiRight());
    }

    /**
     * Moves the taxi markers only in the boarding and taxi-move modes, and only when the markers
     * exist and the point is valid. Which source may move them depends on the mode. It then
     * re-adds the markers to the sub map.
     */
    synchronized public void setTaxiPoint(TMapPoint tpTaxi, boolean bGps, boolean bValidRight, boolean bTaxiRight)
    {
        // Outside these three modes the call is ignored entirely, including the visibility
        // refresh.
        if( (DataMgr.MODE_TAKEON == DataMgr.getInstance().getModeType()) ||
            (DataMgr.MODE_TAKEONTMAP == DataMgr.getInstance().getModeType()) ||
            (DataMgr.MODE_TAXIMOVE == DataMgr.getInstance().getModeType())
            )
        {
            if(	(m_TmapMarkerTaxiRight != null && m_TmapMarkerTaxiLeft != null) &&
                (true == GalteVikDefine.isValidXY(tpTaxi.getLongitude(), tpTaxi.getLatitude()))
            )
            {
                if( (DataMgr.MODE_TAKEON == DataMgr.getInstance().getModeType()) ||
                    (DataMgr.MODE_TAKEONTMAP == DataMgr.getInstance().getModeType())
                    )
                {
                    // While boarding with GPS on, only GPS points (bGps true) move the markers.
                    // Server positions are ignored, so the device's own position wins.
                    if(true == GPSHelper.getInstance().isGpsEnable())
                    {
                        if(true == bGps)
                        {
                            m_TmapMarkerTaxiRight.setTMapPoint(tpTaxi);
                            m_TmapMarkerTaxiLeft.setTMapPoint(tpTaxi);

                            if(true == bValidRight)
                            {
                                setTaxiDirection(bTaxiRight);
                            }
                        }
                    }
                    else
                    {
                        // With GPS off, any source is accepted, so server positions keep the
                        // marker moving.
                        m_TmapMarkerTaxiRight.setTMapPoint(tpTaxi);
                        m_TmapMarkerTaxiLeft.setTMapPoint(tpTaxi);

                        // Direction is only changed when the source reports a usable heading.
                        // Otherwise the previous direction is kept.
                        if(true == bValidRight)
                        {
                            setTaxiDirection(bTaxiRight);
                        }
                    }

                    // In follow mode the sub map recenters on the marker's point, which is
                    // unchanged if this update was rejected above.
                    if(true == isTakeonCurPos())
                    {
                        setSubCenterPoint(getTaxiPoint().getLongitude(),getTaxiPoint().getLatitude());
                    }
                }
                else
                {
                    // In taxi-move mode the opposite rule holds: only non-GPS (server) positions
                    // move the markers.
                    if(false == bGps)
                    {
                        m_TmapMarkerTaxiRight.setTMapPoint(tpTaxi);
                        m_TmapMarkerTaxiLeft.setTMapPoint(tpTaxi);

                        if(true == bValidRight)
                        {
                            setTaxiDirection(bTaxiRight);
                        }
                    }
                }

                // Runs even when the point was rejected, so the markers are re-added with the
                // current direction either way.
                setTaxiVisible();
            }
        }
    }

    /**
     * Gives the two markers opposite visibility values according to the stored direction, then
     * adds both to the sub map under two fixed keys.
     */
    synchronized public void setTaxiVisible()
    {
        if( (m_TmapMarkerTaxiRight != null && m_TmapMarkerTaxiLeft != null) &&
            (m_MapViewSub != null)
            )
        {
            if(true == isTaxiRight())
            {
                m_TmapMarkerTaxiRight.setVisible(2);
                m_TmapMarkerTaxiLeft.setVisible(1);
            }
            else
            {
                m_TmapMarkerTaxiRight.setVisible(1);
                m_TmapMarkerTaxiLeft.setVisible(2);
            }

            // The same two keys are used on every call.
            m_MapViewSub.addMarkerItem("택시Right", m_TmapMarkerTaxiRight);
            m_MapViewSub.addMarkerItem("택시Left", m_TmapMarkerTaxiLeft);
        }
    }

    /**
     * Feeds the last GPS fix into setTaxiPoint during the boarding modes only.
     */
    synchronized public void setTaxiPointFromGps()
    {
        if( (DataMgr.MODE_TAKEON == DataMgr.getInstance().getModeType()) ||
            (DataMgr.MODE_TAKEONTMAP == DataMgr.getInstance().getModeType())
            )
        {
            Location location = GPSHelper.getInstance().getLastLocation();

            if(location != null)
            {
                if(true == GalteVikDefine.isValidXY(location.getLongitude(), location.getLatitude()))
                {
                    boolean bValidRight = true;
                    // A network-provider fix is still used for the position, but its heading is
                    // not trusted, so the direction stays as it was.
                    if(location.getProvider().equals("network"))
                    {
                        bValidRight = false;
                    }
                    // Bearing 0 to 180 inclusive counts as facing right and anything above as
                    // left. For example, 90 gives right and 270 gives left.
                    setTaxiPoint(new TMapPoint(location.getLatitude(), location.getLongitude()), true, bValidRight, location.getBearing() <= 180.0f ? true : false);
                }
            }
        }
    }

    /**
     * Reads the right marker's point, which setTaxiPoint keeps equal to the left one. It throws
     * NullPointerException if initBitmap has not created the markers.
     */
    synchronized public TMapPoint getTaxiPoint() {return m_TmapMarkerTaxiRight.getTMapPoint();}

    /**
     * Builds the main map once and adds it to the layout. It centers on the saved GPS position
     * when valid and wires scroll events so that the end of a user scroll relabels the new center.
     */
    synchronized public void initTmapMain(Context context, LinearLayout linearLayout)
    {
        if(m_MapViewMain == null)
        {
            GalteVikLog.d("initTmapMain");
            m_MapViewMain = new TMapView(context);

            // Map에 사용할 API key 인증
            new Thread()
            {
                @Override
                public void run()
                {
                    // Runs on its own thread, so the setup below may proceed before key
                    // registration completes. The listener registered next reports the outcome.
                    m_MapViewMain.setSKPMapApiKey("YOUR_TMAP_API_KEY");
                    m_MapViewMain.setLanguage(0);
                }
            }.start();

            m_MapViewMain.setOnApiKeyListener(new TMapView.OnApiKeyListenerCallback()
            {
                @Override
                public void SKPMapApikeySucceed()
                {
                    GalteVikLog.d("SKPMapApikeySucceed");
                }

                @Override
                public void SKPMapApikeyFailed(String errorMsg)
                {
                }
            });

            // Reads the start/arrive bitmaps now, so initBitmap must have run first for the route
            // end icons to be set.
            m_MapViewMain.setTMapPathIcon(m_bitmapStart, m_bitmapArrive);
            // -1 for both dimensions is LayoutParams MATCH_PARENT, so the map fills the container.
            linearLayout.addView(m_MapViewMain, new LinearLayout.LayoutParams(-1, -1));
            m_MapViewMain.setIconVisibility(false);
            m_MapViewMain.setZoomLevel(16);
            m_MapViewMain.setMapType(0);
            m_MapViewMain.setCompassMode(false);
            m_MapViewMain.setTrackingMode(false);
            m_MapViewMain.setTMapLogoPosition(TMapView.TMapLogoPositon.POSITION_BOTTOMRIGHT);

            // Uses the position saved by changeLocation on an earlier fix and labels it at once,
            // so the start button has a name before any new fix arrives.
            if(true == GalteVikDefine.isValidXY(DataMgr.getInstance().getLastGpsPosX(), DataMgr.getInstance().getLastGpsPosY()))
            {
                m_MapViewMain.setCenterPoint(DataMgr.getInstance().getLastGpsPosX(),DataMgr.getInstance().getLastGpsPosY());
                findMainCenterPoint();
            }

            m_MapViewMain.setOnEnableScrollWithZoomLevelListener(new TMapView.OnEnableScrollWithZoomLevelCallback()
            {
                @Override
                public void onEnableScrollWithZoomLevelEvent(float zoom, TMapPoint centerPoint)
                {
                    // A user scroll also cancels the pending first-fix recenter via setTouchMain.
                    m_bScrollMain = true;
                    setTouchMain();
                }
            });

            m_MapViewMain.setOnDisableScrollWithZoomLevelListener(new TMapView.OnDisableScrollWithZoomLevelCallback()
            {
                @Override
                public void onDisableScrollWithZoomLevelEvent(float zoom, TMapPoint centerPoint)
                {
                    // 지도 스크롤 시 실행
                    if(true == m_bScrollMain)
                    {
                        // Clears the flag first, so one gesture gives one lookup, and an end event
                        // without a start event gives none.
                        m_bScrollMain = false;

                        if( DataMgr.getInstance().getModeType()==DataMgr.MODE_MAIN ||
                                DataMgr.MODE_START == DataMgr.getInstance().getModeType() ||
                                DataMgr.MODE_ARRIVE == DataMgr.getInstance().getModeType())
                        {
                            GalteVikLog.d("m_MapView setOnDisableScrollWithZoomLevelListener -> findMainCenterPoint");
                            findMainCenterPoint();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only drops the reference, which lets the next initTmapMain build a new view. The old view is
     * not removed from its layout here.
     */
    synchronized public void deleteTmapMain()
    {
        if(m_MapViewMain != null)
        {
            m_MapViewMain = null;
            GalteVikLog.d("deleteTmapMain");
        }
    }

    /**
     * Same construction pattern as the main map, plus it keeps the context for the autocomplete
     * adapter. The end of a user scroll looks up the name at the new center, but only while a
     * start or destination is being picked.
     */
    synchronized public void initTmapPoi(Context context, LinearLayout linearLayout)
    {
        if(m_MapViewPoi == null)
        {
            GalteVikLog.d("initTmapPoi");
            m_ContextPoi = context;
            m_MapViewPoi = new TMapView(m_ContextPoi);

            // Map에 사용할 API key 인증
            new Thread()
            {
                @Override
                public void run()
                {
                    m_MapViewPoi.setSKPMapApiKey("YOUR_TMAP_API_KEY");
                    m_MapViewPoi.setLanguage(0);
                }
            }.start();

            m_MapViewPoi.setOnApiKeyListener(new TMapView.OnApiKeyListenerCallback()
            {
                @Override
                public void SKPMapApikeySucceed()
                {
                    GalteVikLog.d("m_MapViewPoi SKPMapApikeySucceed");
                }

                @Override
                public void SKPMapApikeyFailed(String errorMsg)
                {
                    GalteVikLog.d("m_MapViewPoi SKPMapApikeyFailed " + errorMsg);
                }
            });

            linearLayout.addView(m_MapViewPoi, new LinearLayout.LayoutParams(-1, -1));
            m_MapViewPoi.setIconVisibility(false);
            m_MapViewPoi.setZoomLevel(17);
            m_MapViewPoi.setMapType(0);
            m_MapViewPoi.setCompassMode(false);
            m_MapViewPoi.setTrackingMode(false);
            m_MapViewPoi.setTMapLogoPosition(TMapView.TMapLogoPositon.POSITION_BOTTOMRIGHT);
            if(true == GalteVikDefine.isValidXY(DataMgr.getInstance().getLastGpsPosX(), DataMgr.getInstance().getLastGpsPosY()))
            {
                m_MapViewPoi.setCenterPoint(DataMgr.getInstance().getLastGpsPosX(),DataMgr.getInstance().getLastGpsPosY());
            }

            // Marks that a user scroll began, so the matching end event knows to run a lookup.
            m_MapViewPoi.setOnEnableScrollWithZoomLevelListener(new TMapView.OnEnableScrollWithZoomLevelCallback()
            {
                @Override
                public void onEnableScrollWithZoomLevelEvent(float zoom, TMapPoint centerPoint)
                {
                    m_bScrollPoi = true;
                }
            });

            m_MapViewPoi.setOnDisableScrollWithZoomLevelListener(new TMapView.OnDisableScrollWithZoomLevelCallback()
            {
                @Override
                public void onDisableScrollWithZoomLevelEvent(float zoom, TMapPoint centerPoint)
                {
                    // 지도 스크롤 시 실행
                    if(true == m_bScrollPoi)
                    {
                        m_bScrollPoi = false;

                        // MODE_MAIN is excluded here, because the POI map's lookups are meant for
                        // the pending search items.
                        if(DataMgr.MODE_START == DataMgr.getInstance().getModeType() ||
                                DataMgr.MODE_ARRIVE == DataMgr.getInstance().getModeType())
                        {
                            GalteVikLog.d("m_MapViewPoi setOnDisableScrollWithZoomLevelListener -> findPoiCenterPoint");
                            findPoiCenterPoint();
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the reference only. m_ContextPoi is kept, so autocomplete results still have a
     * context afterwards.
     */
    synchronized public void deleteTmapPoi()
    {
        if(m_MapViewPoi != null)
        {
            m_MapViewPoi = null;
            GalteVikLog.d("deleteTmapPoi");
        }
    }

    /**
     * Builds the sub map once. Its scroll listener handles the user taking over the view while the
     * taxi is being followed.
     */
    synchronized public void initTmapSub(Context context, LinearLayout linearLayout)
    {
        if(m_MapViewSub == null)
        {
            GalteVikLog.d("initTmapSub");
            m_MapViewSub = new TMapView(context);

            // Map에 사용할 API key 인증
            new Thread()
            {
                @Override
                public void run()
                {
                    m_MapViewSub.setSKPMapApiKey("YOUR_TMAP_API_KEY");
                    m_MapViewSub.setLanguage(0);
                }
            }.start();

            m_MapViewSub.setOnApiKeyListener(new TMapView.OnApiKeyListenerCallback()
            {
                @Override
                public void SKPMapApikeySucceed()
                {
                    GalteVikLog.d("m_MapViewSub SKPMapApikeySucceed");
                }

                @Override
                public void SKPMapApikeyFailed(String errorMsg)
                {
                    GalteVikLog.d("m_MapViewSub SKPMapApikeyFailed " + errorMsg);
                }
            });

            // Same dependency on initBitmap as the main map for the route end icons.
            m_MapViewSub.setTMapPathIcon(m_bitmapStart, m_bitmapArrive);
            linearLayout.addView(m_MapViewSub, new LinearLayout.LayoutParams(-1, -1));
            m_MapViewSub.setIconVisibility(false);
            m_MapViewSub.setZoomLevel(17);
            m_MapViewSub.setMapType(0);
            m_MapViewSub.setCompassMode(false);
            m_MapViewSub.setTrackingMode(false);
            m_MapViewSub.setTMapLogoPosition(TMapView.TMapLogoPositon.POSITION_BOTTOMRIGHT);
            if(true == GalteVikDefine.isValidXY(DataMgr.getInstance().getLastGpsPosX(), DataMgr.getInstance().getLastGpsPosY()))
            {
                m_MapViewSub.setCenterPoint(DataMgr.getInstance().getLastGpsPosX(),DataMgr.getInstance().getLastGpsPosY());
            }

            m_MapViewSub.setOnEnableScrollWithZoomLevelListener(new TMapView.OnEnableScrollWithZoomLevelCallback()
            {
                @Override
                public void onEnableScrollWithZoomLevelEvent(float zoom, TMapPoint centerPoint)
                {
                    // The first user scroll while following cancels follow mode and tells the
                    // taxi-move screen, so the map stops snapping back to the taxi.
                    if(true == isTakeonCurPos())
                    {
                        setTakeonCurPos(false);
                        DataMgr.getInstance().sendEmptyMessageTaximove(GalteVikDefine.MSG_MOVE_TMAPSUB);

                        // Starts the touch timer only if none is running.
                        if(0 == DataMgr.getInstance().getTouchMapViewSubTime())
                        {
                            DataMgr.getInstance().setTouchMapViewSubTime(GalteVikDefine.getCurTime());
                        }
                    }

                    // After the block above, any nonzero timer is refreshed to now. Once started,
                    // every later scroll moves the timestamp forward, while a timer still at 0
                    // stays 0.
                    if(0 != DataMgr.getInstance().getTouchMapViewSubTime())
                    {
                        DataMgr.getInstance().setTouchMapViewSubTime(GalteVikDefine.getCurTime());
                    }
                }
            });
        }
    }

    synchronized public void deleteTmapSub()
    {
        if(m_MapViewSub != null)
        {
            m_MapViewSub = null;
            GalteVikLog.d("deleteTmapSub");
        }
    }

    /**
     * True only when both committed ends are valid and more than 100 apart, as measured by
     * TMapPOIItem.getDistance. Identical or very close ends return false.
     */
    synchronized public boolean checkStartArrive()
    {
        if(true == isValidStart(false) && true == isValidArrive(false))
        {
            double distance = m_tiStart.getDistance(m_tiArrive.getPOIPoint());

            GalteVikLog.d("checkStartArrive distance " + distance);

            if(distance > 100)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that both coordinate strings are present and that isValidXY accepts them. The name is
     * required only when bCheckName is true.
     */
    synchronized public boolean isValidStart(boolean bCheckName)
    {
        if(m_tiStart != null)
        {
            if(m_tiStart.noorLon != null && m_tiStart.noorLat != null && (true != bCheckName || m_tiStart.name != null))
            {
                if(true == GalteVikDefine.isValidXY(m_tiStart.noorLon,m_tiStart.noorLat))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rules as isValidStart, applied to the committed destination.
     */
    synchronized public boolean isValidArrive(boolean bCheckName)
    {
        if(m_tiArrive != null)
        {
            if(m_tiArrive.noorLon != null && m_tiArrive.noorLat != null && (true != bCheckName || m_tiArrive.name != null))
            {
                if(true == GalteVikDefine.isValidXY(m_tiArrive.noorLon,m_tiArrive.noorLat))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return the committed fields as stored. They may be empty strings after clearArrive or null
     * if never set.
     */
    synchronized public String getMainStartName() {return m_tiStart.name;}
    synchronized public String getMainStartAddress() {return m_tiStart.address;}
    synchronized public String getMainStartLon() {return m_tiStart.noorLon;}
    synchronized public String getMainStartLat() {return m_tiStart.noorLat;}
    synchronized public String getMainArriveName() {return m_tiArrive.name;}
    synchronized public String getMainArriveAddress() {return m_tiArrive.address;}
    synchronized public String getMainArriveLon() {return m_tiArrive.noorLon;}
    synchronized public String getMainArriveLat() {return m_tiArrive.noorLat;}

    /**
     * Formats an address for the chosen item and stores it as the pending start or destination,
     * according to the mode. It recenters the POI map on it when its coordinates are valid, and
     * shows its name in the search label.
     */
    synchronized public void setSearchTmapPOIItem(TMapPOIItem item)
    {
        String strAddr = "";

        // Without an upper address part, the item's own address is used, or "" if that is null
        // too.
        if(item.upperAddrName == null || item.upperAddrName.length() == 0)
        {
            if(item.address != null)
            {
                strAddr = item.address;
            }
        }
        else
        {
            // Removes any literal "null" text from the composed address, then appends the lot
            // numbers. For example, "A B null" with firstNo 12 and secondNo 3 becomes "A B  12-3".
            strAddr = item.getPOIAddress().replace("null","");

            if(item.firstNo != null)
            {
                strAddr = strAddr + " " + item.firstNo;
                if(item.secondNo != null)
                {
                    strAddr = strAddr + "-" + item.secondNo;
                }
            }
        }

        // START writes the pending start, and every other mode writes the pending destination.
        if(DataMgr.MODE_START == DataMgr.getInstance().getModeType())
        {
            m_tiSearchStart.name = item.name;
            m_tiSearchStart.address = strAddr;
            m_tiSearchStart.noorLon = item.noorLon;
            m_tiSearchStart.noorLat = item.noorLat;

            if(true == GalteVikDefine.isValidXY(m_tiSearchStart.noorLon, m_tiSearchStart.noorLat))
            {
                setPoiCenterPoint(m_tiSearchStart.getPOIPoint().getLongitude(),m_tiSearchStart.getPOIPoint().getLatitude());
            }
        }
        else
        {
            m_tiSearchArrive.name = item.name;
            m_tiSearchArrive.address = strAddr;
            m_tiSearchArrive.noorLon = item.noorLon;
            m_tiSearchArrive.noorLat = item.noorLat;

            if(true == GalteVikDefine.isValidXY(m_tiSearchArrive.noorLon, m_tiSearchArrive.noorLat))
            {
                setPoiCenterPoint(m_tiSearchArrive.getPOIPoint().getLongitude(),m_tiSearchArrive.getPOIPoint().getLatitude());
            }
        }

        if(m_tvFindName != null)
        {
            m_tvFindName.setText(item.name);
        }
    }

    /**
     * Restores both committed ends from stored strings without validation. Later
     * isValidStart/isValidArrive calls decide whether they are used.
     */
    synchronized public void setMainLoadCall(String strStartNm, String strStartAddress, String strStartPosX, String strStartPosY, String strEndNm, String strEndAddress, String strEndPosX, String strEndPosY)
    {
        m_tiStart.name = strStartNm;
        m_tiStart.address = strStartAddress;
        m_tiStart.noorLon = strStartPosX;
        m_tiStart.noorLat = strStartPosY;

        m_tiArrive.name = strEndNm;
        m_tiArrive.address = strEndAddress;
        m_tiArrive.noorLon = strEndPosX;
        m_tiArrive.noorLat = strEndPosY;

        GalteVikLog.d("setMainLoadCall Start[" + m_tiStart.name + "][" + m_tiStart.address + "][" + m_tiStart.noorLon + ", " + m_tiStart.noorLat + "]");
        GalteVikLog.d("setMainLoadCall Arrive[" + m_tiArrive.name + "][" + m_tiArrive.address + "][" + m_tiArrive.noorLon + ", " + m_tiArrive.noorLat + "]");
    }

    /**
     * Sets empty strings, not null, so the getters return "".
     */
    synchronized public void clearArrive()
    {
        m_tiArrive.name = "";
        m_tiArrive.address = "";
        m_tiArrive.noorLon = "";
        m_tiArrive.noorLat = "";
        GalteVikLog.d("clearArrive");
    }

    /**
     * Commits the pending pick for the current mode. Only a committed start recenters the main
     * map; a committed destination changes no view here.
     */
    synchronized public void setMainTmapPOIItem()
    {
        if(DataMgr.MODE_START == DataMgr.getInstance().getModeType())
        {
            m_tiStart.name = m_tiSearchStart.name;
            m_tiStart.address = m_tiSearchStart.address;
            m_tiStart.noorLon = m_tiSearchStart.noorLon;
            m_tiStart.noorLat = m_tiSearchStart.noorLat;

            if(true == isValidStart(false))
            {
                setMainCenterPoint(m_tiStart.getPOIPoint().getLongitude(),m_tiStart.getPOIPoint().getLatitude());
            }

            GalteVikLog.d("setMainTmapPOIItem Start[" + m_tiStart.name + "][" + m_tiStart.address + "][" + m_tiStart.noorLon + ", " + m_tiStart.noorLat + "]");
        }
        else
        {
            m_tiArrive.name = m_tiSearchArrive.name;
            m_tiArrive.address = m_tiSearchArrive.address;
            m_tiArrive.noorLon = m_tiSearchArrive.noorLon;
            m_tiArrive.noorLat = m_tiSearchArrive.noorLat;

            GalteVikLog.d("setMainTmapPOIItem Arrive[" + m_tiArrive.name + "][" + m_tiArrive.address + "][" + m_tiArrive.noorLon + ", " + m_tiArrive.noorLat + "]");
        }
    }

    /**
     * Only the committed start is renamed, and a null name leaves both name and address unchanged.
     * This is the target of main-map name lookups.
     */
    synchronized public void setMainTmapPOIItemName(String name, String address)
    {
        if(name != null)
        {
            m_tiStart.name = name;
            m_tiStart.address = address;
            GalteVikLog.d("setMainTmapPOIItemName Start[" + m_tiStart.name + "][" + m_tiStart.address + "][" + m_tiStart.noorLon + ", " + m_tiStart.noorLat + "]");
        }
    }

    /**
     * Unlike the committed-start version, a null name is stored as is.
     */
    synchronized public void setSearchTmapPOIItemName(String name, String address)
    {
        if(DataMgr.MODE_START == DataMgr.getInstance().getModeType())
        {
            m_tiSearchStart.name = name;
            m_tiSearchStart.address = address;
        }
        else
        {
            m_tiSearchArrive.name = name;
            m_tiSearchArrive.address = address;
        }
    }

    /**
     * Always updates the committed start, because the main map's center is what picks the start.
     */
    synchronized public void setMainTmapPOIItemPoint(TMapPoint point)
    {
        m_tiStart.noorLat = String.valueOf(point.getLatitude());
        m_tiStart.noorLon = String.valueOf(point.getLongitude());
        GalteVikLog.d("setMainTmapPOIItemPoint Start[" + m_tiStart.name + "][" + m_tiStart.noorLon + ", " + m_tiStart.noorLat + "]");
    }

    /**
     * Stores the POI map's center as the pending start or destination, matching the mode rule of
     * setSearchTmapPOIItem.
     */
    synchronized public void setSearchTmapPOIItemPoint(TMapPoint point)
    {
        if(DataMgr.MODE_START == DataMgr.getInstance().getModeType())
        {
            m_tiSearchStart.noorLat = String.valueOf(point.getLatitude());
            m_tiSearchStart.noorLon = String.valueOf(point.getLongitude());
        }
        else
        {
            m_tiSearchArrive.noorLat = String.valueOf(point.getLatitude());
            m_tiSearchArrive.noorLon = String.valueOf(point.getLongitude());
        }
    }

    /**
     * Not synchronized itself, but each call it makes is.
     */
    public void setMainCenterPointtoStart()
    {
        if(true == isValidStart(false))
        {
            TMapPoint tp = m_tiStart.getPOIPoint();
            setMainCenterPoint(tp.getLongitude(),tp.getLatitude());
        }
    }

    /**
     * setCenterPoint takes longitude first, the reverse of the TMapPoint constructor.
     */
    synchronized public void setPoiCenterPoint(double dLong, double dLati)
    {
        if(m_MapViewPoi != null)
        {
            m_MapViewPoi.setCenterPoint(dLong, dLati);
        }
    }

    synchronized public void setSubCenterPoint(double dLong, double dLati)
    {
        if(m_MapViewSub != null)
        {
            m_MapViewSub.setCenterPoint(dLong, dLati);
        }
    }

    /**
     * A null sub map makes this a silent no-op.
     */
    synchronized public void setSubZoomLevel(int zoomLevel)
    {
        if(m_MapViewSub != null)
        {
            m_MapViewSub.setZoomLevel(zoomLevel);
            GalteVikLog.d("setSubZoomLevel Zoom[" + zoomLevel + "]");
        }
    }

    /**
     * One step of a retry loop that zooms the sub map out until both the taxi and the committed
     * start are strictly inside the visible bounds. Each step that zooms out posts
     * MSG_CHECK_ZOOMLEVEL with the next try number, 500 ms later.
     */
    synchronized public void checkSubZoomLevel(int nTry)
    {
        if(m_MapViewSub != null && true == isValidStart(false))
        {
            TMapPoint tpLeftTop = m_MapViewSub.getLeftTopPoint();
            TMapPoint tpRightBottom = m_MapViewSub.getRightBottomPoint();

            boolean bChange = true;

            TMapPoint tpStart = m_tiStart.getPOIPoint();
            TMapPoint tpTaxi = getTaxiPoint();

            // The bounds test assumes a north-up view: left-top has the smaller longitude and
            // larger latitude. Strict comparisons mean a point exactly on the edge counts as
            // outside.
            if(tpLeftTop.getLongitude() < tpTaxi.getLongitude() && tpTaxi.getLongitude() < tpRightBottom.getLongitude() &&
                tpLeftTop.getLongitude() < tpStart.getLongitude() && tpStart.getLongitude() < tpRightBottom.getLongitude() &&
                tpRightBottom.getLatitude() < tpStart.getLatitude() && tpStart.getLatitude() < tpLeftTop.getLatitude() &&
                tpRightBottom.getLatitude() < tpTaxi.getLatitude() && tpTaxi.getLatitude() < tpLeftTop.getLatitude()
            )
            {
                bChange = false;
            }

            if(true == bChange)
            {
                // Stops when the next level would drop below 6, or when nTry reaches 6. From zoom
                // 15 at try 1, at most five outward steps are taken, ending no lower than 10.
                int zoomLevel = m_MapViewSub.getZoomLevel()-1;

                if (zoomLevel >= 6 && nTry < 6)
                {
                    GalteVikLog.d("checkSubZoomLevel try[" + nTry + "] Zoom[" + m_MapViewSub.getZoomLevel() + "] -> [" + zoomLevel + "]");
                    setSubZoomLevel(zoomLevel);
                    DataMgr.getInstance().sendMessageDelayedTaximove(GalteVikDefine.MSG_CHECK_ZOOMLEVEL,nTry + 1, 0, 500);
                }
            }
        }
    }

    synchronized public void setMainCenterPoint(double dLong, double dLati)
    {
        if(m_MapViewMain != null)
        {
            m_MapViewMain.setCenterPoint(dLong, dLati);
        }
    }

    synchronized public void setMainZoomLevel(int zoomLevel)
    {
        if(m_MapViewMain != null)
        {
            m_MapViewMain.setZoomLevel(zoomLevel);
            GalteVikLog.d("setMainZoomLevel Zoom[" + zoomLevel + "]");
        }
    }

    /**
     * Logs the current zoom and corner coordinates without changing the view.
     */
    synchronized public void viewMainZoomLevel()
    {
        if(m_MapViewMain != null)
        {
            TMapPoint tpLeftTop = m_MapViewMain.getLeftTopPoint();
            TMapPoint tpRightBottom = m_MapViewMain.getRightBottomPoint();

            GalteVikLog.d("m_MapViewMain Zoom[" + m_MapViewMain.getZoomLevel() + "][" + tpLeftTop.getLongitude() + "," + tpLeftTop.getLatitude() + "][" + tpRightBottom.getLongitude() + "," + tpRightBottom.getLatitude() + "]");
        }
    }

    synchronized public void zoomInMainZoomLevel()
    {
        if(m_MapViewMain != null)
        {
            m_MapViewMain.MapZoomIn();
        }
    }

    synchronized public void zoomOutMainZoomLevel()
    {
        if(m_MapViewMain != null)
        {
            m_MapViewMain.MapZoomOut();
        }

    }

    /**
     * Same retry loop as checkSubZoomLevel, but for the main map with the committed start and
     * destination. It needs both to be valid.
     */
    synchronized public void checkMainZoomLevel(int nTry)
    {
        GalteVikLog.d("checkMainZoomLevel try[" + nTry + "]");

        if(m_MapViewMain != null && true == isValidStart(false) && true == isValidArrive(false))
        {
            TMapPoint tpLeftTop = m_MapViewMain.getLeftTopPoint();
            TMapPoint tpRightBottom = m_MapViewMain.getRightBottomPoint();

            boolean bChange = true;

            TMapPoint tpStart = m_tiStart.getPOIPoint();
            TMapPoint tpArrive = m_tiArrive.getPOIPoint();

            if(tpLeftTop.getLongitude() < tpArrive.getLongitude() && tpArrive.getLongitude() < tpRightBottom.getLongitude() &&
                tpLeftTop.getLongitude() < tpStart.getLongitude() && tpStart.getLongitude() < tpRightBottom.getLongitude() &&
                tpRightBottom.getLatitude() < tpStart.getLatitude() && tpStart.getLatitude() < tpLeftTop.getLatitude() &&
                tpRightBottom.getLatitude() < tpArrive.getLatitude() && tpArrive.getLatitude() < tpLeftTop.getLatitude()
            )
            {
                bChange = false;
            }

            if(true == bChange)
            {
                int zoomLevel = m_MapViewMain.getZoomLevel()-1;

                if (zoomLevel >= 6 && nTry < 6)
                {
                    GalteVikLog.d("checkMainZoomLevel try[" + nTry + "]Zoom[" + m_MapViewMain.getZoomLevel() + "] -> [" + zoomLevel + "]");
                    setMainZoomLevel(zoomLevel);
                    // Posts to the main screen's handler rather than the taxi-move one.
                    DataMgr.getInstance().sendMessageDelayedMain(GalteVikDefine.MSG_CHECK_ZOOMLEVEL, nTry + 1, 0, 500);
                }
            }
        }
    }

    /**
     * Adds the last fetched sub route to the sub map. It returns false while there is no sub map
     * or no route has been received yet.
     */
    synchronized public boolean setSubPath()
    {
        if((m_MapViewSub != null) && (m_tplPathSub != null))
        {
            m_MapViewSub.addTMapPath(m_tplPathSub);
            return true;
        }
        return false;
    }

    /**
     * The polyline is not stored here. Callers pass m_tplPath or another line.
     */
    synchronized public void setMainPath(TMapPolyLine polyLine)
    {
        if(m_MapViewMain != null)
        {
            m_MapViewMain.addTMapPath(polyLine);
        }
    }

    synchronized public void removeMainPath()
    {
        if(m_MapViewMain != null)
        {
            m_MapViewMain.removeTMapPath();
        }
    }

    /**
     * Records the POI map's center as the pending point, then starts a name lookup tagged with the
     * current mode. The result relabels the pending item only if the mode is unchanged when it
     * arrives.
     */
    synchronized public void findPoiCenterPoint()
    {
        if(m_MapViewPoi != null)
        {
            TMapPoint centerPoint = m_MapViewPoi.getCenterPoint();
            setSearchTmapPOIItemPoint(centerPoint);

            String strModeType = DataMgr.getInstance().getModeType() + "";
            String strNumberAsyncTask = getNumberAsyncTask() + "";
            String strLon = centerPoint.getLongitude() + "";
            String strLat = centerPoint.getLatitude() + "";

            new TmapHelper.TmapFindAroundNamePOIAsyncTask().execute(strNumberAsyncTask, strModeType, strLon, strLat);
            GalteVikLog.d("new findPoiCenterPoint");
        }
    }

    /**
     * Records the main map's center as the committed start point, then starts a lookup always
     * tagged MODE_MAIN. The result therefore renames the committed start and the start button
     * whatever the mode is by then.
     */
    synchronized public void findMainCenterPoint()
    {
        if(m_MapViewMain != null)
        {
            TMapPoint centerPoint = m_MapViewMain.getCenterPoint();
            setMainTmapPOIItemPoint(centerPoint);

            String strModeType = DataMgr.MODE_MAIN + "";
            String strNumberAsyncTask = getNumberAsyncTask() + "";
            String strLon = centerPoint.getLongitude() + "";
            String strLat = centerPoint.getLatitude() + "";

            new TmapHelper.TmapFindAroundNamePOIAsyncTask().execute(strNumberAsyncTask, strModeType, strLon, strLat);
            GalteVikLog.d("new findMainCenterPoint");
        }
    }

    /**
     * Looks up a place name near a boarding or alighting position. strTakeonoff is used only as a
     * flag: any non-empty value means boarding.
     */
    public void findTakeonoffPoi(String strLon, String strLat, String strCarNo,String strTakeonoff)
    {
        String strNumberAsyncTask = getNumberAsyncTask() + "";
        new TmapHelper.TmapFindTakeonoffPOIAsyncTask().execute(strNumberAsyncTask, strLon, strLat, strCarNo,strTakeonoff);
        GalteVikLog.d("new TmapFindTakeonoffPOIAsyncTask " + strCarNo);
    }

    /**
     * Always records the keyword, but starts a request only when none is running. A keyword typed
     * meanwhile is requested by the result handler once the current one returns.
     */
    public void autoComplete(String keyword)
    {
        setStrAc(keyword);

        if(false == isIngAc())
        {
            setIngAc(true);
            String strModeType = DataMgr.getInstance().getModeType() + "";
            String strNumberAsyncTask = getNumberAsyncTask() + "";
            new TmapHelper.TmapAutoCompleteAsyncTask().execute(strNumberAsyncTask, strModeType, keyword);
            GalteVikLog.d("new TmapAutoCompleteAsyncTask " + getStrAc());
        }
    }

    /**
     * Each call starts a new search. Results arriving out of order are filtered by the
     * m_nNumberFindPoi watermark.
     */
    public void findAllPoi(String strText)
    {
        String strModeType = DataMgr.getInstance().getModeType() + "";
        String strNumberAsyncTask = getNumberAsyncTask() + "";
        new TmapHelper.TmapFindPoiAsyncTask().execute(strNumberAsyncTask, strModeType, strText);
        GalteVikLog.d("new TmapFindPoiAsyncTask " + strText);
    }

    /**
     * Requires both positions to pass isValidXY before starting. Otherwise no request is made and
     * no message is sent.
     */
    public void getTaxiArriveTime(String strTaxiPosX, String strTaxiPosY, String strStartPosX, String strStartPosY)
    {
        if(true == GalteVikDefine.isValidXY(strTaxiPosX, strTaxiPosY) && true == GalteVikDefine.isValidXY(strStartPosX, strStartPosY))
        {
            new TmapHelper.TmapTaxiArriveTimeAsyncTask().execute(strTaxiPosX, strTaxiPosY, strStartPosX, strStartPosY);
            GalteVikLog.d("new TmapTaxiArriveTimeAsyncTask");
        }
    }

    /**
     * Requests the full route between the committed ends. Empty sub and redraw flags make the
     * result update the path, fare and time, and draw on the main map.
     */
    public void drawMapPath()
    {
        if(true == isValidStart(false) && true == isValidArrive(false))
        {
            TMapPoint tpStart = m_tiStart.getPOIPoint();
            TMapPoint tpArrive = m_tiArrive.getPOIPoint();

            GalteVikLog.d("tpStart " + tpStart.getLongitude() + " " + tpStart.getLatitude());
            GalteVikLog.d("tpArrive " + tpArrive.getLongitude() + " " + tpArrive.getLatitude());

            if(true == GalteVikDefine.isValidXY(tpStart.getLongitude(), tpStart.getLatitude()) && true == GalteVikDefine.isValidXY(tpArrive.getLongitude(), tpArrive.getLatitude()))
            {
                String strNumberAsyncTask = getNumberAsyncTask() + "";
                // Parameter layout read by TmapDrawMapPathAsyncTask: number, sub flag, redraw
                // flag, start lon, start lat, arrive lon, arrive lat. An empty string means false.
                new TmapHelper.TmapDrawMapPathAsyncTask().execute(strNumberAsyncTask, "", "", "" + tpStart.getLongitude(), "" + tpStart.getLatitude(), "" + tpArrive.getLongitude(), "" + tpArrive.getLatitude());
                GalteVikLog.d("new TmapDrawMapPathAsyncTask");
            }
        }
    }

    /**
     * Same route request as drawMapPath, but the "Sub" flag makes the result handler apply only
     * the fare.
     */
    public void getMapPathFare()
    {
        if(true == isValidStart(false) && true == isValidArrive(false))
        {
            TMapPoint tpStart = m_tiStart.getPOIPoint();
            TMapPoint tpArrive = m_tiArrive.getPOIPoint();

            GalteVikLog.d("tpStart " + tpStart.getLongitude() + " " + tpStart.getLatitude());
            GalteVikLog.d("tpArrive " + tpArrive.getLongitude() + " " + tpArrive.getLatitude());

            if(true == GalteVikDefine.isValidXY(tpStart.getLongitude(), tpStart.getLatitude()) && true == GalteVikDefine.isValidXY(tpArrive.getLongitude(), tpArrive.getLatitude()))
            {
                String strNumberAsyncTask = getNumberAsyncTask() + "";
                new TmapHelper.TmapDrawMapPathAsyncTask().execute(strNumberAsyncTask, "Sub", "", "" + tpStart.getLongitude(), "" + tpStart.getLatitude(), "" + tpArrive.getLongitude(), "" + tpArrive.getLatitude());
                GalteVikLog.d("new TmapDrawMapPathAsyncTask Sub");
            }
        }
    }

    /**
     * Requests a route from the taxi's current marker position to the committed destination. With
     * both flags set, the result updates the path and time but not the fare.
     */
    public void redrawMapPathSub()
    {
        // Read before the destination check, so it throws if the markers were never created.
        TMapPoint tpTaxi = getTaxiPoint();

        if(true == isValidArrive(false))
        {
            TMapPoint tpArrive = m_tiArrive.getPOIPoint();

            GalteVikLog.d("tpTaxi " + tpTaxi.getLongitude() + " " + tpTaxi.getLatitude());
            GalteVikLog.d("tpArrive " + tpArrive.getLongitude() + " " + tpArrive.getLatitude());

            if(true == GalteVikDefine.isValidXY(tpTaxi.getLongitude(), tpTaxi.getLatitude()) && true == GalteVikDefine.isValidXY(tpArrive.getLongitude(), tpArrive.getLatitude()))
            {
                String strNumberAsyncTask = getNumberAsyncTask() + "";
                new TmapHelper.TmapDrawMapPathAsyncTask().execute(strNumberAsyncTask, "Sub", "redraw", "" + tpTaxi.getLongitude(), "" + tpTaxi.getLatitude(), "" + tpArrive.getLongitude(), "" + tpArrive.getLatitude());
                GalteVikLog.d("new TmapDrawMapPathAsyncTask redrawSub");
            }
        }
    }

    /**
     * Applies a route result unless it is older than the last one applied. Which parts are stored
     * depends on bSub and bRedraw. Both screens are always notified, and only non-sub results are
     * drawn and fitted on the main map.
     */
    synchronized public void setAsyncTaskResultDrawMapPath(String strNumberAsyncTask, boolean bSub, ArrayList<TMapPolyLine> arrPolyLine, String strTaxiFare, String strTotalTime, boolean bRedraw, TMapPoint tpStart, TMapPoint tpArrive)
    {
        int nNumberAsyncTask = GalteVikDefine.getInt(strNumberAsyncTask);
        GalteVikLog.d("setAsyncTaskResultDrawMapPath " + strNumberAsyncTask + "," + nNumberAsyncTask + "," + m_nNumberDrawMapPath);

        // For example, if requests 7 and 8 are pending and 8 finishes first, the watermark becomes
        // 8 and the late result 7 fails 8 < 7 and is dropped.
        if (m_nNumberDrawMapPath < nNumberAsyncTask)
        {
            m_nNumberDrawMapPath = nNumberAsyncTask;

            // Midpoint of the two ends. For start (127.0, 37.5) and arrive (127.2, 37.6) the
            // center is (127.1, 37.55), and getDrawPathZoomLevel gives 11 for the 0.2 by 0.1 span.
            double dCenterLong = (tpStart.getLongitude() + tpArrive.getLongitude()) / 2;
            double dCenterLati = (tpStart.getLatitude() + tpArrive.getLatitude()) / 2;
            boolean bPath = true;
            boolean bFare = true;
            boolean bTime = true;

            // Flag table: non-sub stores path, fare and time; sub without redraw stores only the
            // fare; sub with redraw stores path and time, keeping the fare from the original
            // request.
            if(true == bSub)
            {
                if(true == bRedraw){bFare = false;}
                else
                {
                    bPath = false;
                    bTime = false;
                }
            }

            if(true ==  bPath)
            {
                // The task always returns exactly two lines, so both indexes exist. The null
                // checks keep the previous route if either entry is null.
                if(arrPolyLine.get(0) != null && arrPolyLine.get(1) != null)
                {
                    m_tplPath = arrPolyLine.get(0);
                    m_tplPathSub = arrPolyLine.get(1);

                    // Both lines get the same color int and a width of 15.
                    m_tplPath.setLineColor(-16776961);
                    m_tplPath.setLineWidth(15);

                    m_tplPathSub.setLineColor(-16776961);
                    m_tplPathSub.setLineWidth(15);
                }
            }

            if(true ==  bFare)
            {
                if(strTaxiFare != null)
                {
                    DataMgr.getInstance().setTaxiFare(strTaxiFare);
                }
            }

            if(true ==  bTime)
            {
                if(strTotalTime != null)
                {
                    DataMgr.getInstance().setTotalTime(strTotalTime);
                }
            }

            // arg1 tells the taxi-move handler whether this result came from a redraw.
            int arg1 = 0;
            if(true == bRedraw) arg1 = GalteVikDefine.MSG_6_ARG1_REDRAW;

            DataMgr.getInstance().sendEmptyMessageMain(GalteVikDefine.MSG_END_DRAWMAPPATH);
            DataMgr.getInstance().sendMessageTaximove(GalteVikDefine.MSG_END_DRAWMAPPATH, arg1, 0);

            if (false == bSub)
            {
                setMainPath(m_tplPath);
                setMainCenterPoint(dCenterLong, dCenterLati);
                setMainZoomLevel(getDrawPathZoomLevel(tpStart, tpArrive, false));
                // Starts the main zoom-fitting loop at try 1 after one second, correcting the
                // table estimate if either end is still off screen.
                DataMgr.getInstance().sendMessageDelayedMain(GalteVikDefine.MSG_CHECK_ZOOMLEVEL, 1, 0, 1000);
            }
        }
    }

    /**
     * Applies a nearby-name result if it is newer. MODE_MAIN results rename the start button and
     * the committed start. Other results relabel the pending pick only if the screen is still in
     * the mode that started the request.
     */
    synchronized public void setAsyncTaskResultFindAroundNamePOI(String strNumberAsyncTask, int nModeType, String strName, String strAddress)
    {
        int nNumberAsyncTask = GalteVikDefine.getInt(strNumberAsyncTask);
        GalteVikLog.d("setAsyncTaskResultFindAroundNamePOI " + strNumberAsyncTask + "," + nNumberAsyncTask + "," + m_nNumberFindAroundNamePOI);

        // Main-map and POI-map lookups share this watermark, so a newer lookup from either map
        // causes an older result from the other to be dropped.
        if (m_nNumberFindAroundNamePOI < nNumberAsyncTask)
        {
            m_nNumberFindAroundNamePOI = nNumberAsyncTask;

            if(nModeType == DataMgr.MODE_MAIN && m_btnStart != null)
            {
                m_btnStart.setText(strName);
                setMainTmapPOIItemName(strName, strAddress);
            }
            else if(nModeType == DataMgr.getInstance().getModeType() && m_tvFindName != null)
            {
                // Runs only when the mode that started the request is still the current mode, so a
                // result from an earlier screen cannot relabel the current pick.
                m_tvFindName.setText(strName);
                setSearchTmapPOIItemName(strName, strAddress);
            }
        }
    }

    /**
     * Shows suggestions from a result that is newer and still for the current mode. If the typed
     * keyword has moved on, it immediately chains a request for the newest keyword and keeps the
     * in-flight flag set. Every other path clears the flag.
     */
    synchronized public void setAsyncTaskResultAutoComplete(String strNumberAsyncTask, int nModeType, String strAc, ArrayList<String> arryAutoComplete)
    {
        int nNumberAsyncTask = GalteVikDefine.getInt(strNumberAsyncTask);
        GalteVikLog.d("setAsyncTaskResultAutoComplete " + strNumberAsyncTask + "," + nNumberAsyncTask + "," + m_nNumberAutoComplete);

        if (m_nNumberAutoComplete < nNumberAsyncTask)
        {
            m_nNumberAutoComplete = nNumberAsyncTask;

            if(nModeType == DataMgr.getInstance().getModeType() && m_lvAutoComplete != null)
            {
                // The list is replaced wholesale with a new adapter built from the POI screen's
                // context.
                m_lvAutoComplete.setAdapter(new ArrayAdapter(m_ContextPoi, android.R.layout.simple_dropdown_item_1line, arryAutoComplete));

                // the keyword changed while this request was running, so request again with the latest one
                if(strAc != getStrAc())
                {
                    // The test above compares references. The task keeps the very String that
                    // autoComplete stored, so it matches unless setStrAc has stored another object
                    // since.
                    GalteVikLog.d("new TmapAutoCompleteAsyncTask " + getStrAc());
                    String strModeType = DataMgr.getInstance().getModeType() + "";
                    String strNumberAsyncTaskNew = getNumberAsyncTask() + "";
                    new TmapAutoCompleteAsyncTask().execute(strNumberAsyncTaskNew, strModeType, getStrAc());
                    return;
                }
            }
        }

        // Reached for stale results, mode changes, a null list view or an up-to-date keyword. In
        // each case no request is running any more.
        setIngAc(false);
    }

    /**
     * Fills the POI list with a newer result for the current mode and selects the first entry,
     * which also makes it the pending pick and recenters the POI map.
     */
    synchronized public void setAsyncTaskResultFindPoi(String strNumberAsyncTask, int nModeType, ArrayList<TMapPOIItem> arrPoiItem)
    {
        int nNumberAsyncTask = GalteVikDefine.getInt(strNumberAsyncTask);
        GalteVikLog.d("setAsyncTaskResultFindPoi " + strNumberAsyncTask + "," + nNumberAsyncTask + "," + m_nNumberFindPoi);

        if (m_nNumberFindPoi < nNumberAsyncTask)
        {
            m_nNumberFindPoi = nNumberAsyncTask;
            if(nModeType == DataMgr.getInstance().getModeType())
            {
            setPoiListView(arrPoiItem, 0);
            }
        }
    }

    /**
     * Builds a notice from a newer boarding or alighting lookup, keeps it when boarding, and sends
     * it to the notification contacts.
     */
    synchronized public void setAsyncTaskResultFindTakeonoffPOI(String strNumberAsyncTask, String strCarNo,boolean bTakeon, String strName, String strAddress)
    {
        int nNumberAsyncTask = GalteVikDefine.getInt(strNumberAsyncTask);
        GalteVikLog.d("setAsyncTaskResultFindTakeonoffPOI " + strNumberAsyncTask + "," + nNumberAsyncTask + "," + m_nNumberFindTakeonoffPoi);

        if (m_nNumberFindTakeonoffPoi < nNumberAsyncTask)
        {
            m_nNumberFindTakeonoffPoi = nNumberAsyncTask;

            String strTakeonoff = "";
            // The header differs between boarding and alighting, and only the boarding notice is
            // stored in DataMgr.
            if(true == bTakeon) strTakeonoff = "[나비콜택시 승차알림]";
            else strTakeonoff = "[나비콜택시 하차알림]";

            // Three lines: the header, the car number, then the place name followed by a word
            // meaning "vicinity". An empty name from a failed lookup still yields a notice.
            String strMSG = strTakeonoff + "\n" + strCarNo + "\n" + strName + " 부근";

            if(true == bTakeon) DataMgr.getInstance().setTakeonMessage(strMSG);

            sendNotifyFriend(strMSG);

            GalteVikLog.d("setAsyncTaskResultFindTakeonoffPOI " + strMSG);
        }
    }

    /**
     * Sends the message only when notifications and SMS sending are both enabled. It texts each of
     * the three stored numbers that is non-null, then tells the taxi-move screen, even if no
     * number was set.
     */
    public void sendNotifyFriend(String strMSG)
    {
        if(true ==  DataMgr.getInstance().isNotiUse() && true ==  DataMgr.getInstance().isUseSendSms())
        {
            if(DataMgr.getInstance().getNotiNumber1() != null)
            {
                HardwareMgr.sendSms(DataMgr.getInstance().getNotiNumber1(), strMSG);
            }

            if(DataMgr.getInstance().getNotiNumber2() != null)
            {
                HardwareMgr.sendSms(DataMgr.getInstance().getNotiNumber2(), strMSG);
            }

            if(DataMgr.getInstance().getNotiNumber3() != null)
            {
                HardwareMgr.sendSms(DataMgr.getInstance().getNotiNumber3(), strMSG);
            }

            DataMgr.getInstance().sendEmptyMessageTaximove(GalteVikDefine.MSG_SEND_MSG);
        }
    }

    /**
     * Fetches the route from the taxi to the start and extracts its total time. It carries no
     * request number, so every result is posted, provided it is non-empty.
     */
    public class TmapTaxiArriveTimeAsyncTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String strTaxiPosX = "";
            String strTaxiPosY = "";
            String strStartPosX = "";
            String strStartPosY = "";
            String strTotalTime = null;
            int i = 0;

            // Expected order: taxi X, taxi Y, start X, start Y. A null entry ends parsing early
            // and leaves later values as "".
            if (params != null)
            {
                for (String s : params)
                {
                    if (s == null)
                    {
                        break;
                    }

                    if (0 == i)
                    {
                        strTaxiPosX = s;
                    }
                    else if (1 == i)
                    {
                        strTaxiPosY = s;
                    }
                    else if (2 == i)
                    {
                        strStartPosX = s;
                    }
                    else if (3 == i)
                    {
                        strStartPosY = s;
                    }
                    i++;
                }
            }

            try
            {
                TMapData tmapdata = new TMapData();
                // TMapPoint takes latitude then longitude, so the Y strings come first.
                TMapPoint tpTaxi = new TMapPoint(GalteVikDefine.getDouble(strTaxiPosY), GalteVikDefine.getDouble(strTaxiPosX));
                TMapPoint tpStart = new TMapPoint(GalteVikDefine.getDouble(strStartPosY), GalteVikDefine.getDouble(strStartPosX));

                Document doc = tmapdata.findPathDataAll(tpTaxi, tpStart);

                if (doc != null)
                {
                    NodeList listTotalTime = doc.getElementsByTagName("tmap:totalTime");
                    // null when the tag is missing or empty. An exception or a null document
                    // returns "" instead, and both cases are filtered in onPostExecute.
                    strTotalTime = listTotalTime.getLength() > 0 && listTotalTime.item(0).getFirstChild() != null ? listTotalTime.item(0).getFirstChild().getNodeValue() : null;

                    GalteVikLog.d("strTotalTime " + strTotalTime);
                    return strTotalTime;
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ParserConfigurationException e)
            {
                e.printStackTrace();
            }
            catch (FactoryConfigurationError e)
            {
                e.printStackTrace();
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String strTotalTime)
        {
            super.onPostExecute(strTotalTime);

            GalteVikLog.d("strTotalTime " + strTotalTime);

            if(strTotalTime != null && strTotalTime.length() > 0)
            {
                // The same converted time goes to both the main and taxi-move handlers as arg1.
                DataMgr.getInstance().sendMessageMain(GalteVikDefine.MSG_END_TAXIARRIVETIME, GalteVikDefine.getInt(strTotalTime), 0);
                DataMgr.getInstance().sendMessageTaximove(GalteVikDefine.MSG_END_TAXIARRIVETIME, GalteVikDefine.getInt(strTotalTime), 0);
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }

    /**
     * Finds a place name near a boarding or alighting position. It returns a fixed four-entry
     * list, [car number, flag, name, address], which onPostExecute reads by index.
     */
    public class TmapFindTakeonoffPOIAsyncTask extends AsyncTask<String, Integer, ArrayList<String>>
    {
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes such writes visible
         * to onPostExecute.
         */
        String strNumberAsyncTask = "";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params)
        {
            ArrayList<String> allString = new ArrayList<>();

            double dLong = 0.0;
            double dLati = 0.0;

            String strCarNo = "";
            String strTakeonoff = "";
            String strName = "";
            String strAddress = "";

            try
            {
                TMapData tmapdata = new TMapData();
                int i = 0;

                if (params != null)
                {
                    for (String s : params)
                    {
                        if (s == null)
                        {
                            break;
                        }

                        if (0 == i)
                        {
                            strNumberAsyncTask = s;
                        }
                        else if (1 == i)
                        {
                            dLong = GalteVikDefine.getDouble(s);
                        }
                        else if (2 == i)
                        {
                            dLati = GalteVikDefine.getDouble(s);
                        }
                        else if (3 == i)
                        {
                            strCarNo = s;
                        }
                        else if (4 == i)
                        {
                            strTakeonoff = s;
                        }
                        i++;
                    }

                    TMapPoint centerPoint = new TMapPoint(dLati, dLong);
                    // Takes one nearby POI from a semicolon-separated category list, with 33 and 1
                    // as the library's radius and count arguments.
                    ArrayList<TMapPOIItem> poiItem = tmapdata.findAroundNamePOI(centerPoint, "관공서;주요시설물;교통;문화시설;은행", 33, 1);

                    if(poiItem.size() > 0)
                    {
                        strName = poiItem.get(0).getPOIName();
                        // Same address composition as setSearchTmapPOIItem: literal "null" text
                        // removed, then " firstNo" and "-secondNo" appended when present.
                        strAddress = poiItem.get(0).getPOIAddress().replace("null","");

                        if(poiItem.get(0).firstNo != null)
                        {
                            strAddress = strAddress + " " + poiItem.get(0).firstNo;
                            if(poiItem.get(0).secondNo != null)
                            {
                                strAddress = strAddress + "-" + poiItem.get(0).secondNo;
                            }
                        }
                    }
                    else
                    {
                        // Without a POI, reverse geocoding supplies both name and address. If that
                        // also fails, both stay empty.
                        String strConverToAddress = tmapdata.convertGpsToAddress(dLati,dLong);
                        if(strConverToAddress != null)
                        {
                            strName = strConverToAddress;
                            strAddress = strConverToAddress;
                        }
                        else
                        {
                            strName = "";
                            strAddress = "";
                        }
                    }
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ParserConfigurationException e)
            {
                e.printStackTrace();
            }
            catch (FactoryConfigurationError e)
            {
                e.printStackTrace();
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }

            // Always four entries, even after an exception, holding whatever was parsed before it.
            // onPostExecute can therefore index 0 to 3 without checks.
            allString.add(strCarNo);
            allString.add(strTakeonoff);
            allString.add(strName);
            allString.add(strAddress);

            return allString;
        }

        @Override
        protected void onPostExecute(ArrayList<String> arrString)
        {
            super.onPostExecute(arrString);

            boolean bTakeon = false;
            // Any non-empty second parameter counts as boarding.
            if(arrString.get(1).length() > 0) bTakeon = true;

            setAsyncTaskResultFindTakeonoffPOI(strNumberAsyncTask, arrString.get(0), bTakeon, arrString.get(2), arrString.get(3));
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }

    /**
     * Runs a keyword POI search and passes the list, empty on any exception, to
     * setAsyncTaskResultFindPoi with its number and mode.
     */
    public class TmapFindPoiAsyncTask extends AsyncTask<String, Integer, ArrayList<TMapPOIItem>>
    {
        String strNumberAsyncTask = "";
        /**
         * Defaults to MODE_START if the mode parameter is missing.
         */
        private int nModeType = DataMgr.MODE_START;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<TMapPOIItem> doInBackground(String... params)
        {
            ArrayList<TMapPOIItem> poiItem = new ArrayList<>();

            try
            {
                TMapData tmapdata = new TMapData();

                int i = 0;


                if (params != null)
                {
                    for (String s : params)
                    {
                        if (s == null)
                        {
                            break;
                        }

                        if (i == 0)
                        {
                            strNumberAsyncTask = s;
                        }
                        else if (1 == i)
                        {
                            nModeType = GalteVikDefine.getInt(s);
                        }
                        else if (2 == i)
                        {
                            // The search runs when the third parameter is read, with 20 as the
                            // library's second argument. A missing keyword leaves the empty list.
                            poiItem = tmapdata.findAllPOI(s, 20);
                        }
                        i++;
                    }
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ParserConfigurationException e)
            {
                e.printStackTrace();
            }
            catch (FactoryConfigurationError e)
            {
                e.printStackTrace();
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }

            return poiItem;
        }

        @Override
        protected void onPostExecute(ArrayList<TMapPOIItem> arrPoiItem)
        {
            super.onPostExecute(arrPoiItem);
            setAsyncTaskResultFindPoi(strNumberAsyncTask, nModeType, arrPoiItem);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }

    /**
     * Fetches suggestions for one keyword and remembers that keyword, so the result handler can
     * tell whether the user has typed something newer meanwhile.
     */
    public class TmapAutoCompleteAsyncTask extends AsyncTask<String, Integer, ArrayList<String>>
    {
        String strNumberAsyncTask = "";
        private String strAc = "";
        private int nModeType = DataMgr.MODE_START;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params)
        {
            ArrayList<String> arryAutoComplete = new ArrayList<>();

            try
            {
                TMapData tmapdata = new TMapData();

                int i = 0;


                if (params != null)
                {
                    for (String s : params)
                    {
                        if (s == null)
                        {
                            break;
                        }

                        if (i == 0)
                        {
                            strNumberAsyncTask = s;
                        }
                        else if (1 == i)
                        {
                            nModeType = GalteVikDefine.getInt(s);
                        }
                        else if (2 == i)
                        {
                            // Keeps the same String object that was passed in, which the handler
                            // later compares by reference.
                            strAc = s;
                            arryAutoComplete = tmapdata.autoComplete(s);
                        }
                        i++;
                    }
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ParserConfigurationException e)
            {
                e.printStackTrace();
            }
            catch (FactoryConfigurationError e)
            {
                e.printStackTrace();
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }
            return arryAutoComplete;
        }

        @Override
        protected void onPostExecute(ArrayList<String> arryAutoComplete)
        {
            super.onPostExecute(arryAutoComplete);
            setAsyncTaskResultAutoComplete(strNumberAsyncTask, nModeType, strAc, arryAutoComplete);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }

    /**
     * Names the map center: the nearest POI of the listed categories, else a reverse-geocoded
     * address, else a fixed failure text. It returns [name, address].
     */
    public class TmapFindAroundNamePOIAsyncTask extends AsyncTask<String, Integer, ArrayList<String>>
    {
        String strNumberAsyncTask = "";
        private int nModeType = DataMgr.MODE_MAIN;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params)
        {
            ArrayList<String> allString = new ArrayList<>();

            double dLong = 0.0;
            double dLati = 0.0;
            String strName = "";
            String strAddress = "";

            try
            {
                TMapData tmapdata = new TMapData();
                int i = 0;

                if (params != null)
                {
                    for (String s : params)
                    {
                        if (s == null)
                        {
                            break;
                        }

                        if (i == 0)
                        {
                            strNumberAsyncTask = s;
                        }
                        else if (1 == i)
                        {
                            nModeType = GalteVikDefine.getInt(s);
                        }
                        else if (2 == i)
                        {
                            dLong = GalteVikDefine.getDouble(s);
                        }
                        else
                        {
                            // Any parameter from the fourth onward is read as the latitude, so the
                            // last one wins.
                            dLati = GalteVikDefine.getDouble(s);
                        }
                        i++;
                    }

                    TMapPoint centerPoint = new TMapPoint(dLati, dLong);
                    ArrayList<TMapPOIItem> poiItem = tmapdata.findAroundNamePOI(centerPoint, "관공서;주요시설물;교통;문화시설;은행", 33, 1);

                    if(poiItem.size() > 0)
                    {
                        strName = poiItem.get(0).getPOIName();
                        strAddress = poiItem.get(0).getPOIAddress().replace("null","");

                        if(poiItem.get(0).firstNo != null)
                        {
                            strAddress = strAddress + " " + poiItem.get(0).firstNo;
                            if(poiItem.get(0).secondNo != null)
                            {
                                strAddress = strAddress + "-" + poiItem.get(0).secondNo;
                            }
                        }
                    }
                    else
                    {
                        String strConverToAddress = tmapdata.convertGpsToAddress(dLati,dLong);
                        if(strConverToAddress != null)
                        {
                            strName = strConverToAddress;
                            strAddress = strConverToAddress;
                        }
                        else
                        {
                            // A fixed "nearby search failed" text is shown as both name and
                            // address, so the button still changes. After an exception the names
                            // stay "".
                            strName = "주변검색 실패";
                            strAddress = "주변검색 실패";
                        }
                    }
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ParserConfigurationException e)
            {
                e.printStackTrace();
            }
            catch (FactoryConfigurationError e)
            {
                e.printStackTrace();
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }

            allString.add(strName);
            allString.add(strAddress);

            return allString;
        }

        @Override
        protected void onPostExecute(ArrayList<String> arrString)
        {
            super.onPostExecute(arrString);
            // Always two entries, so indexes 0 and 1 exist.
            setAsyncTaskResultFindAroundNamePOI(strNumberAsyncTask, nModeType, arrString.get(0), arrString.get(1));
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }

    /**
     * Fetches a full route, converts its LineString coordinates into two identical polylines, and
     * reads the fare and total time. The result is forwarded only when both fare and time are
     * non-empty, so a route without them is neither drawn nor stored.
     */
    public class TmapDrawMapPathAsyncTask extends AsyncTask<String, Integer, ArrayList<TMapPolyLine>>
    {
        boolean bSub = false;
        boolean bRedraw = false;
        String strTaxiFare = "";
        String strTotalTime = "";
        String strNumberAsyncTask = "";
        /**
         * Set only when fare and time are both present, and checked in onPostExecute before
         * anything is applied.
         */
        boolean bResult = false;
        TMapPoint tpStart = null;
        TMapPoint tpArrive = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<TMapPolyLine> doInBackground(String... params)
        {
            // Both points start at (0, 0), so a missing or empty coordinate parameter leaves 0 in
            // that slot.
            tpStart = new TMapPoint(0, 0);
            tpArrive = new TMapPoint(0, 0);
            ArrayList<TMapPolyLine> allPolyLine = new ArrayList<>();
            TMapPolyLine polyline = new TMapPolyLine();
            TMapPolyLine polylineSub = new TMapPolyLine();

            int i = 0;

            if (params != null)
            {
                for (String s : params)
                {
                    if (s == null)
                    {
                        break;
                    }

                    if (i == 0)
                    {
                        strNumberAsyncTask = s;
                    }
                    else if (1 == i && s.length() > 0)
                    {
                        // Any non-empty second parameter selects sub mode. drawMapPath passes ""
                        // and the other callers pass "Sub".
                        bSub = true;
                    }
                    else if (2 == i && s.length() > 0)
                    {
                        bRedraw = true;
                    }
                    else if (3 == i && s.length() > 0)
                    {
                        tpStart.setLongitude(GalteVikDefine.getDouble(s));
                    }
                    else if (4 == i && s.length() > 0)
                    {
                        tpStart.setLatitude(GalteVikDefine.getDouble(s));
                    }
                    else if (5 == i && s.length() > 0)
                    {
                        tpArrive.setLongitude(GalteVikDefine.getDouble(s));
                    }
                    else if (6 == i && s.length() > 0)
                    {
                        tpArrive.setLatitude(GalteVikDefine.getDouble(s));
                    }
                    i++;
                }
            }

            try
            {
                TMapData tmapdata = new TMapData();
                // A null document, or an exception below, leaves both polylines empty and bResult
                // false.
                Document doc = tmapdata.findPathDataAll(tpStart, tpArrive);

                if (doc != null)
                {
                    String strCoordinates;

                    NodeList list = doc.getElementsByTagName("LineString");

                    for (i = 0; i < list.getLength(); i++)
                    {
                        Element item = (Element) list.item(i);
                        strCoordinates = HttpConnect.getContentFromNode(item, "coordinates");

                        if (strCoordinates != null)
                        {
                            // Coordinates are space-separated "lon,lat" pairs, with all LineString
                            // elements appended in document order.
                            String[] arrCoordinates = strCoordinates.split(" ");

                            for (int k = 0; k < arrCoordinates.length; k++)
                            {
                                try
                                {
                                    String[] e = arrCoordinates[k].split(",");
                                    // Two separate point objects per pair, so the main and sub
                                    // lines share no points. A malformed pair throws and is
                                    // skipped by the empty catch.
                                    TMapPoint point = new TMapPoint(GalteVikDefine.getDouble(e[1]),GalteVikDefine.getDouble(e[0]));
                                    TMapPoint pointSub = new TMapPoint(GalteVikDefine.getDouble(e[1]),GalteVikDefine.getDouble(e[0]));
                                    polyline.addLinePoint(point);
                                    polylineSub.addLinePoint(pointSub);
                                }
                                catch (Exception e){}
                            }
                        }
                    }

                    NodeList listTaxiFare = doc.getElementsByTagName("tmap:taxiFare");
                    strTaxiFare = (listTaxiFare.getLength() > 0 && listTaxiFare.item(0).getFirstChild() != null) ? listTaxiFare.item(0).getFirstChild().getNodeValue() : null;

                    NodeList listTotalTime = doc.getElementsByTagName("tmap:totalTime");
                    strTotalTime = (listTotalTime.getLength() > 0 && listTotalTime.item(0).getFirstChild() != null) ? listTotalTime.item(0).getFirstChild().getNodeValue() : null;

                    GalteVikLog.d("strTotalTime " + strTotalTime + " strTaxiFare " + strTaxiFare);

                    // A missing or empty fare or time leaves bResult false, and onPostExecute then
                    // drops the whole result, including the polylines.
                    if (strTaxiFare != null && strTotalTime != null && strTaxiFare.length() > 0 && strTotalTime.length() > 0)
                    {
                        bResult = true;
                    }
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ParserConfigurationException e)
            {
                e.printStackTrace();
            }
            catch (FactoryConfigurationError e)
            {
                e.printStackTrace();
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }

            // Index 0 becomes the main-map path and index 1 the sub-map path in
            // setAsyncTaskResultDrawMapPath.
            allPolyLine.add(polyline);
            allPolyLine.add(polylineSub);
            return allPolyLine;
        }

        @Override
        protected void onPostExecute(ArrayList<TMapPolyLine> arrPolyLine)
        {
            super.onPostExecute(arrPolyLine);

            // Sends the parsed flags, fare, time and both end points along with the number, so the
            // handler can check staleness and center the map on the points actually requested.
            if(true == bResult)
            {
                setAsyncTaskResultDrawMapPath(strNumberAsyncTask, bSub, arrPolyLine, strTaxiFare, strTotalTime, bRedraw,
                        tpStart, tpArrive);
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }
}
