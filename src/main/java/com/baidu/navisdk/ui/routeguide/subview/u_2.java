/*
 * Shows a map point-picking overlay during route guidance. The overlay has a title bar with back
 * and confirm buttons, plus the view of widget f placed over the map. d() registers map observer k
 * and shows the overlay, e() hides it, and c() removes the layout and unregisters k, so c() is the
 * teardown that follows d(). A map tap reaches a(MotionEvent) through access$4600, which turns the
 * screen position into a GeoPoint, shows it in f and sets e. Confirming through g() or h() passes
 * the point on according to RGCacheStatus.sPickPointType, while back, from the button or from f(),
 * sends an event string to RouteGuideFSM.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.a.a;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class u_2 extends h implements View.OnClickListener {
	/**
	 * Set once a point has been picked on the map and is waiting for confirmation.
	 */
	private boolean e = false;

	private TextView j;
	private View d;
	private ImageButton g;
    private ImageButton h;
    private RelativeLayout i;
    private com.baidu.navisdk.ui.routeguide.subview.widget.b f;
	
	private Activity b_4;
	private ViewGroup c_3;

	/**
	 * Static bridge that lets code outside this class run the private tap handler a(MotionEvent)
	 * on a given instance.
	 */
	static void access$4600(u_2 target, MotionEvent event) {
		target.a(event);
	}
	
	/**
	 * The ids below are looked up in container after the layout is added. A missing back or
	 * confirm button makes findViewById return null, and the setOnClickListener call on it then
	 * throws.
	 */
	public u_2(Activity activity, ViewGroup container, b l) {
		this.b_4 = activity;
		a_3 = l;
		this.c_3 = container;

		// Inflated with no parent and then added to container explicitly, so at this point it is
		// the container's last child.
		d = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view, null);
		container.addView(d);
		// The view of f is added after d, so it follows the overlay layout in the container's
		// child order.
		f = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
		f.a(false);
		f.a(BNMapController.getInstance().getMapController());
		container.addView(f.d());
		i = (RelativeLayout) container.findViewById(R.id.pickpoint_title_layout);
		j = (TextView) container.findViewById(R.id.pickpoint_title_tv);
		g=(ImageButton) container.findViewById(R.id.btn_pickpoint_back);
		g.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same sequence as f(): send the event string to RouteGuideFSM, make the two calls
				// on com.baidu.navisdk.ui.routeguide.a.c.a(), then call f.c() only when f.b()
				// returns true.
				RouteGuideFSM.getInstance().run("[\u8fd4\u56de]\u6309\u94ae\u70b9\u51fb");
				com.baidu.navisdk.ui.routeguide.a.c.a().l();
				com.baidu.navisdk.ui.routeguide.a.c.a().m();
				if (null != f && f.b()) {
					f.c();
				}
			}
		});
		h=(ImageButton) container.findViewById(R.id.btn_confirm_pickpoint);
		h.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm goes straight to g(), without the e check that h() applies.
				g();
			}
		});
	}
	
	/**
	 * A field initializer runs before the constructor body, so k already exists when the
	 * constructor runs. The same instance is added in d() and removed in c().
	 */
	private BNMapObserver k = new x(this);
	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	protected void d() {
		super.d();
		
		// Registration happens on every d() call, and c() deletes it again.
		BNMapController.getInstance().addObserver(k);
		
        if (d != null) {
            d.setVisibility(View.VISIBLE);
        }
        
        // Showing passes 4 to this call, while e() passes 3 to the same call when hiding.
        a.b().b(4);
	}
	
	@Override
	protected void e() {
		super.e();
		
		if (null != d) {
			d.setVisibility(View.INVISIBLE);
		}
		a.b().b(3);
	}
	
	public void c() {
		// After removal d is set to null, so later d() and e() calls skip the visibility change
		// and a second c() skips the removal. The observer is deleted in either case.
		if (null != c_3 && null != d) {
			c_3.removeView(d);
			d = null;
		}
		BNMapController.getInstance().deleteObserver(k);
	}
	
    public void a(boolean isDayMode) {
    	// Nothing is restyled unless all four views were found in the constructor.
    	if (null != g && null != h && 
    			null != i && null != j) {
    		// Opaque ARGB colours: a dark grey in day mode and a light grey-blue in night mode.
    		j.setTextColor(isDayMode?0xFF333333:0xFFB2BDC1);
    		g.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDayMode ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
    				:R.drawable.nsdk_drawable_common_bg_prj_card_night));
    		g.setImageDrawable(JarUtils.getResources().getDrawable(isDayMode ? R.drawable.nsdk_drawable_common_ic_map_back
    				:R.drawable.nsdk_drawable_common_ic_map_back_night));
    		h.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDayMode ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
    				:R.drawable.nsdk_drawable_common_bg_prj_card_night));
    		i.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDayMode ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
    				:R.drawable.nsdk_drawable_common_bg_prj_card_night));
    	}
	}
    
    private void a(MotionEvent event) {
    	LogUtil.e("RouteGuide", "handleSingleClick START");
        // Touch coordinates are floats and are truncated to whole pixels, e.g. 120.8 becomes 120.
        GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos((int)event.getX(), (int)event.getY());
        // The model is looked up by name and cast; a null result would make the next line throw.
        RoutePlanModel mRoutePlanModel = (RoutePlanModel)NaviDataEngine.getInstance().getModel("RoutePlanModel");
        mRoutePlanModel.getPointSelectNode().setFrom(4);
        // The generic pick text stays for any sPickPointType other than 1 or 2.
        String strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
        if (RGCacheStatus.sPickPointType == 1) {
        	strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
        } else if (RGCacheStatus.sPickPointType == 2) {
        	strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
        }
        if (null != f) {
       		f.a(geoPt, strPopupText, null, 0, true, null);
        }
        // e is set even when f is null, so h() still reaches g(), which then returns at its guard.
        e = true;
    }
    
    /**
     * Confirms the point currently shown in the popup as a via point or end point.
     */
    final void g() {
    	LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
    	// Returns without acting when there is no widget or when f.b() is false.
    	if (null == f || !f.b()) {
    		return;
    	}
    	
        // f.c() runs before the point is read from f.a().
        f.c();
        
        GeoPoint geoPoint = f.a();
        // Type 1 passes the point to b.a() and type 2 to b.b(). Any other type does nothing beyond
        // the f.c() call above.
        switch (RGCacheStatus.sPickPointType) {
        case 1:
        	com.baidu.navisdk.ui.routeguide.a.b.a().a(geoPoint);
        	LogUtil.e("RouteGuide", "PICK_VIA_POINT");
            break;
        case 2:
        	com.baidu.navisdk.ui.routeguide.a.b.a().b(geoPoint);
        	LogUtil.e("RouteGuide", "PICK_END_POINT ");
        	break;
        default:
        	break;
        }
    }
    
    final void h() {
        // h() confirms only after a tap has set e. Nothing in this class sets e back to false, so
        // later h() calls keep reaching g().
        if (e) {
            g();
        }
    }
    
    public void f(){
    	// Same steps as the back button listener, for callers that need back handling without a
    	// click.
    	RouteGuideFSM.getInstance().run("[\u8fd4\u56de]\u6309\u94ae\u70b9\u51fb");
		com.baidu.navisdk.ui.routeguide.a.c.a().l();
		com.baidu.navisdk.ui.routeguide.a.c.a().m();
		if (null != f && f.b()) {
			f.c();
		}
    }
}
