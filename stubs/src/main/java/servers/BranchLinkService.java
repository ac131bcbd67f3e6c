package servers;

import android.content.Context;

import io.branch.referral.Branch;
import io.branch.referral.network.BranchRemoteInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Branch deep-link service, the server side of the Branch SDK; the SDK's requests
 * reach it through the SDK's own network hook (Branch.setBranchRemoteInterface, see install). A session's
 * install or open is answered with the data of the link it carries (link_identifier or
 * link_click_id) as ShareLinkServer recorded it when it published that link; a link it never
 * published is answered as not clicked. Other requests get an empty answer.
 */
public final class BranchLinkService extends BranchRemoteInterface {

    private final ShareLinkServer links;
    private final String deviceToken = UUID.randomUUID().toString();

    private BranchLinkService(ShareLinkServer links) {
        this.links = links;
    }

    /**
     * Points the app's Branch SDK at this stand-in for [links]. The SDK's store-referrer check is
     * left off: on this host's JVM it loads the optional Huawei, Samsung and Xiaomi referrer
     * libraries, which Android's runtime resolves only when used.
     */
    public static void install(Context context, ShareLinkServer links) {
        Branch.setPlayStoreReferrerCheckTimeout(0);
        Branch.getAutoInstance(context).setBranchRemoteInterface(new BranchLinkService(links));
    }

    @Override
    public BranchResponse doRestfulGet(String url) {
        return new BranchResponse("{}", 200);
    }

    @Override
    public BranchResponse doRestfulPost(String url, JSONObject payload) {
        if (!url.endsWith("v1/install") && !url.endsWith("v1/open")) {
            return new BranchResponse("{}", 200);
        }
        try {
            String clickId = payload.optString("link_identifier", payload.optString("link_click_id", ""));
            JSONObject data = links.branchLinkData(clickId);
            if (data == null) {
                data = new JSONObject().put("+clicked_branch_link", false).put("+is_first_session", url.endsWith("v1/install"));
            }
            JSONObject answer = new JSONObject()
                    .put("session_id", UUID.randomUUID().toString())
                    .put("randomized_bundle_token", UUID.randomUUID().toString())
                    .put("randomized_device_token", deviceToken)
                    .put("link", payload.optString("external_intent_uri", ""))
                    .put("data", data.toString());
            return new BranchResponse(answer.toString(), 200);
        } catch (JSONException e) {
            return new BranchResponse("{}", 500);
        }
    }
}
