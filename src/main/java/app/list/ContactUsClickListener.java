/*
 * Handles taps on the contact-us screen, and the action fixed at construction picks the behaviour.
 * Action 0 closes the activity, 1 opens the policy screen with type "aboutus", 2 toggles the
 * service code, and any other value opens the policy screen with type "report".
 */
package app.list;

import state.AppState;
import app.fetchtask.FetchTask;
import app.api.ApiClient;
import request.ApiRequest;
import app.util.AppUtils;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.brineria.xxyydctbx.mine.ContactUsActivity;
import com.brineria.xxyydctbx.popview.PolicyDetailActivity;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public final class ContactUsClickListener implements View.OnClickListener {
    public final int action;
    public final ContactUsActivity activity;

    public ContactUsClickListener(ContactUsActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (action) {
			case 0 :
                activity.finish();
				break;
			case 1 :
				Intent intent = new Intent(activity, PolicyDetailActivity.class);
				intent.putExtra("type", "aboutus");
				activity.startActivity(intent);
				break;
			case 2 :
				ContactUsActivity activity = this.activity;
				activity.playClickSound();
				// Tag 0 requests a new service code; otherwise the shown code is masked again.
				if (((Integer) view.getTag()).intValue() == 0) {
					ApiClient client = new ApiClient();
					String funcId = String.valueOf(117);
					HashMap params = new HashMap();
					params.put("funcid", funcId);
					params.put("marketid", "A");
					params.put("bookid", String.valueOf(AppState.getBookId()));
					params.put("versdk", String.valueOf(Build.VERSION.SDK_INT));
					params.put("mobileinfo", AppUtils.getDeviceInfo());
					params.put("deviceid", AppState.getDeviceId());
					// nextInt(899999) yields 0 to 899998, so adding 100000 gives a six-digit code
					// from 100000 to 999998.
					params.put("servcode", String.valueOf((new SecureRandom()).nextInt(899999) + 100000));
					params.put("innerversion", "10600100");
					// The parameter map becomes one signed string, which is the body of an
					// ApiRequest. The FetchTask carrying that request and the activity runs on the
					// ExecutorService held in the client's secondary field, not inside onClick.
					String signedUrl = client.encodeSignedParams(params, activity);
					ApiRequest req = new ApiRequest(signedUrl, 3, false);
					FetchTask task = new FetchTask("https://api.service.example/v3/Serve/servicecode", req, activity, 4);
					((ExecutorService) client.secondary).submit(task);
				} else {
					activity.tvServiceCode.setText("******");
					// Setting llItemServiceCode's tag back to 0 means a later tap on that item
					// takes the request branch again.
					activity.llItemServiceCode.setTag(Integer.valueOf(0));
				}
				break;
			default :
            	intent = new Intent(this.activity, PolicyDetailActivity.class);
            	intent.putExtra("type", "report");
            	this.activity.startActivity(intent);
		}
	}
}
