/*
 * Handler that dispatches on msg.what, covering the message codes the listeners post to
 * sphinx.handler: point selection, long press, zoom level, location request and the panel codes.
 * Nothing is done while mapEngine is null. Three codes share defaultPanelId: msgSetDefaultPanel
 * stores it, msgUpdateView consumes it, and msgClearDefaultPanel resets it to mapinfo_btn. Only
 * msgDelayedHide and msgResetMap are passed on to the hotel order panel.
 */
package com.mirora;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.engine.map.layer.MapLayer;
import com.mirora.android.location.Position;
import com.mirora.map.MapOverlayHelper;
import com.mirora.model.MapItem;
import com.mirora.ui.SphinxPage;

final class SphinxMessageHandler extends Handler {
    final Sphinx sphinx;

    SphinxMessageHandler(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void handleMessage(Message msg) {
        if(sphinx.mapEngine != null) {
            if(msg.what == Sphinx.msgSelectPoint) {
                if(sphinx.mapMode.equals(SphinxState.CLICK_SELECT_POINT)) {
                    MapLayer layer = sphinx.getMapPanel().getMapLayer();
                    // The point is redrawn only when the map panel's layer holds exactly one item,
                    // whose position is the selected point. msg.obj is not read here.
                    if(layer != null && layer.size() == 1) {
                        MapOverlayHelper.showSelectedPoint(sphinx, layer.getItem(0).getPosition());
                    }
                }
            }
            else if(msg.what == Sphinx.msgLongPress) {
                // obj must be a Position, as SphinxPositionTapListener supplies. Any other type
                // makes this cast throw ClassCastException.
                Position position = (Position) msg.obj;
                if(!sphinx.mapMode.equals(SphinxState.CLICK_SELECT_POINT) && !sphinx.mapMode.equals(SphinxState.MEASURE_DISTANCE)) {
                    SphinxPage page = sphinx.getMapPanel();
                    if(page == sphinx.activePanel) {
                        String mapLayerId = page.getMapLayer().getName();
                        // A locked layer on the active map panel swallows the long press entirely.
                        // No marker is placed and no mode is changed.
                        if(MapLayer.PRIMARY_LOCKED_LAYER.equals(mapLayerId) || MapLayer.SECONDARY_LOCKED_LAYER.equals(mapLayerId) || MapLayer.TERTIARY_LOCKED_LAYER.equals(mapLayerId)) {
                            return;
                        }
                    }
                    // Both marker layers are cleared so the new long-press marker replaces any
                    // earlier long-press or popup marker.
                    sphinx.mapEngine.clearLayer(MapLayer.LONG_CLICK_LAYER);
                    sphinx.mapEngine.clearLayer(MapLayer.POPUP_LAYER);
                    // The mode is set before the marker is shown. Later long presses are still
                    // accepted, because only the select-point and measure modes block them.
                    sphinx.setMapMode(SphinxState.LONG_CLICK_SELECT_POINT);
                    MapItem item = sphinx.createPoi(position, sphinx.getString(2131296463));
                    item.setIconType(13);
                    MapOverlayHelper.showItem(MapLayer.LONG_CLICK_LAYER, sphinx, item, "FALLING_ITEM");
                    sphinx.statsCollector.record("FBBC");
                }
            }
            else if(msg.what == Sphinx.msgUpdateScale) {
                // arg1 carries the zoom level that SphinxIntMessageSender packed into the message.
                sphinx.mapEngine.updateScale(msg.arg1);
            }
            else if(msg.what == Sphinx.requestLocation) {
                int panelId = sphinx.getCurrentPanelId();
                // The toast appears only when the current panel is one of these three buttons. Any
                // other panel ignores the request.
                if((panelId == R.id.widget_mylocation_btn) || (panelId == R.id.widget_landmark_btn) || (panelId == R.id.footprint_btn)) {
                    Toast.makeText(sphinx, 2131296359, Toast.LENGTH_LONG).show();
                }
            }
            else if(msg.what == Sphinx.requestCamera) {
                sphinx.showCamera();
                sphinx.overlayView.setBackgroundDrawable(null);
            }
            else if(msg.what == Sphinx.msgSetDefaultPanel) {
                sphinx.defaultPanelId = msg.arg1;
            }
            else if(msg.what == Sphinx.msgUpdateView) {
                // Example: msgSetDefaultPanel with arg1 = footprint_btn, then msgUpdateView, shows
                // that panel once and resets the id to mapinfo_btn. A second msgUpdateView then
                // shows nothing.
                if(sphinx.defaultPanelId != R.id.mapinfo_btn) {
                    sphinx.showCommonPanel(sphinx.defaultPanelId);
                }
                sphinx.defaultPanelId = R.id.mapinfo_btn;
            }
            else if(msg.what == Sphinx.msgClearDefaultPanel) {
                sphinx.defaultPanelId = R.id.mapinfo_btn;
            }
            else if(sphinx.hotelOrderPanel != null && (msg.what == Sphinx.msgDelayedHide || msg.what == Sphinx.msgResetMap)) {
                sphinx.getHotelOrderPanel().handleMessage(msg);
            }
        }
    }
}
