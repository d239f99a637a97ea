/*
 * Resolves a qliq ID of uncertain kind (user, multiparty or group) through web services, or
 * fetches a group's private key, and reports the outcome to listeners. getContact and
 * getPrivateKey register a Context in the shared contexts map, so concurrent requests for the same
 * ID and action share one request chain. sendGetAnySipContact picks the next service from the
 * probable type and the last tried type. Each service callback either calls it again after a
 * not-found (103) reply or ends the chain through handleGetAnySipContactFinished, which removes
 * the map entry and calls every waiting listener.
 */
package com.bravilin.services.sip;

import android.text.TextUtils;

import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.SipContactDAO;
import com.bravilin.services.web.BaseService;
import com.bravilin.services.web.GetContactInfoService;
import com.bravilin.services.web.GetGroupInfoService;
import com.bravilin.services.web.GetGroupKeyPairService;
import com.bravilin.services.web.GetMultiPartyService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetAnySipContactOrPrivateKeyHelper {
    private final static String TAG = "PrivateKeyHelper";
    private android.content.Context mAndroidContext;
    private Credentials mCredentials;
    /**
     * Waiting contexts keyed by qliq ID, or "privkey-" plus the qliq ID for key requests, so a
     * contact lookup and a key request for the same ID never share a list. Access is guarded by
     * synchronizing on the map itself.
     */
    HashMap<String, ArrayList<Context>> contexts = new HashMap<>();

    /**
     * Listeners are only called with code 0 (success) or 103 (not found on server); other codes
     * are only logged.
     */
    public interface Listener {
        void onGetSipContactFinished(String qliqId, int code, Object userData);
        void onGetPrivateKeyFinished(String qliqId, int code, Object userData, String pk);
    }

    // disambiguation helper for cases where we're not sure if it's a user, mp or group
    public enum ProbableContactType {
        UNKNOWN,
        USER,
        GROUP,
        MULTIPARTY,
        MULTIPARTY_OR_GROUP     // this one is used when we are sure we're not dealing with a user, but not sure if it's a group or MP
    }

    public GetAnySipContactOrPrivateKeyHelper(android.content.Context aContext, Credentials credentials) {
        mAndroidContext = aContext;
        mCredentials = credentials;
    }

    /**
     * Per-request state; one instance is carried through every service attempt of a chain, and
     * lastTriedContactType is what moves sendGetAnySipContact on to the next service.
     */
    private static class Context {
        String qliqId;
        boolean isGetPrivateKeyAction;
        /**
         * True while a service call for this context is in flight; getContactOrPrivateKey reads it
         * on the first list entry to decide whether a new caller must send its own request.
         */
        boolean isAwaitingResponse;
        ProbableContactType probableContactType = ProbableContactType.UNKNOWN;     // set to UNKNOWN while trying all options
        ProbableContactType lastTriedContactType = ProbableContactType.UNKNOWN;
        String triedServices;                       // for debugging
        Object userData;
        Listener listener;
    }


    /**
     * Picks one service from the probable and last tried types, records it in lastTriedContactType
     * and starts it; callbacks re-enter here after a 103. Resulting orders: UNKNOWN contact goes
     * MP, user, group; UNKNOWN private key goes MP, group; MULTIPARTY_OR_GROUP goes MP, group;
     * USER (contact only), GROUP and MULTIPARTY try just their own service.
     */
    private void sendGetAnySipContact(Context context) {
        context.isAwaitingResponse = true;

        boolean isMultipartySearch = context.probableContactType == ProbableContactType.MULTIPARTY ||
                (
                    context.probableContactType == ProbableContactType.MULTIPARTY_OR_GROUP &&
                    context.lastTriedContactType == ProbableContactType.UNKNOWN
                ) ||
                (
                    context.probableContactType == ProbableContactType.UNKNOWN &&
                    context.lastTriedContactType == ProbableContactType.UNKNOWN
                );

        if (isMultipartySearch) {
            context.lastTriedContactType = ProbableContactType.MULTIPARTY;
            context.triedServices += "MP ";
            Log.i(TAG, "Trying to get MP for contact type: " + context.probableContactType + ", qliq id: " + context.qliqId);
            getMultiparty(context);
            return;
        }

        // Users are never queried for a private key; for UNKNOWN this is the second step, right
        // after a multiparty miss.
        if (!context.isGetPrivateKeyAction && (context.probableContactType == ProbableContactType.USER ||
            context.probableContactType == ProbableContactType.UNKNOWN && context.lastTriedContactType == ProbableContactType.MULTIPARTY)) {
            context.lastTriedContactType = ProbableContactType.USER;
            context.triedServices += "user ";
            Log.i(TAG, "Trying to get user (get_contact_info) for contact type: " + context.probableContactType + ", qliq id: " + context.qliqId);
            getContactInfo(context);
            return;
        }

        // The last two clauses make group the final step for UNKNOWN: after the user miss for
        // contacts, or straight after the multiparty miss for key requests, which skip the user
        // step.
        boolean isGroupSearch = context.probableContactType == ProbableContactType.GROUP ||
                ( context.probableContactType == ProbableContactType.MULTIPARTY_OR_GROUP &&
                  context.lastTriedContactType == ProbableContactType.MULTIPARTY ) ||
                ( context.probableContactType == ProbableContactType.UNKNOWN &&
                        context.lastTriedContactType == ProbableContactType.USER ) ||
                ( context.isGetPrivateKeyAction && context.probableContactType == ProbableContactType.UNKNOWN &&
                        context.lastTriedContactType == ProbableContactType.MULTIPARTY );
        if (isGroupSearch) {
            context.lastTriedContactType = ProbableContactType.GROUP;

            // A private key is only requested for a group already stored locally; otherwise group
            // info is fetched first.
            boolean isExistingGroup = QliqGroupDAO.getGroupWithQliqId(context.qliqId) != null;


            if (context.isGetPrivateKeyAction && isExistingGroup) {
                context.triedServices += "[group priv key] ";
                Log.i(TAG, "Trying to get group private key for contact type: " + context.probableContactType + ", qliq id: " + context.qliqId);
                getGroupKeyPair(context);
                return;
            } else {
                context.triedServices += "group ";
                Log.i(TAG, "Trying to get group for contact type: " + context.probableContactType + ", qliq id: " + context.qliqId);
                getGroupInfo(context);
                return;
            }
        }

        // Reached only when no branch applies, such as a USER type on a key request; nothing is
        // sent and no listener is called for this context.
        context.isAwaitingResponse = false;
        Log.e(TAG, "BUG: code should never reach this line");
    }

    private void getContactInfo(final Context context) {
        GetContactInfoService getContactInfoService = new GetContactInfoService(mAndroidContext);
        getContactInfoService.enqueue(mCredentials.getEmail(), mCredentials.getPasswordBase64(), context.qliqId, true, new BaseService.ResultCallback() {
            @Override
            public void onResponse(BaseService.Result result) {
                // A 103 moves on unless the caller was sure it was a user; lastTriedContactType is
                // already USER, so an UNKNOWN context continues with the group step.
                boolean isNotRegisteredError = result.errorCode == 103;
                if (isNotRegisteredError && context.probableContactType != ProbableContactType.USER) {
                    Log.i(TAG, "User (get_contact_info) not found on server, retrying other contact type, qliq id: " + context.qliqId);
                    sendGetAnySipContact(context);
                } else {
                    context.isAwaitingResponse = false;
                    handleGetAnySipContactFinished(context, result.errorCode, result.errorMessage);
                    Log.i(TAG, "get_contact_info finished with code: " + result.errorCode);
                }
            }
        });
    }


    private void getGroupInfo(final Context context) {
        GetGroupInfoService getGroupInfoService = new GetGroupInfoService(mAndroidContext);
        getGroupInfoService.enqueue(mCredentials.getEmail(), mCredentials.getPasswordBase64(), context.qliqId, true, new BaseService.ResultCallback() {
            @Override
            public void onResponse(BaseService.Result result) {
                boolean isNotRegisteredError = result.errorCode == 103;
                if (isNotRegisteredError) {
                    Log.i(TAG, "Group not found on server, retrying other contact type, qliq id: " + context.qliqId);
                }

                Log.i(TAG, "get_group_info finished with code: " + result.errorCode);

                // For a key request a successful group info is only the first half: resetting
                // lastTriedContactType to the value that leads into the group step makes the next
                // pass take the group branch again, where getGroupKeyPair is chosen if the group
                // is then found locally. Example: UNKNOWN sets USER, and UNKNOWN after USER
                // satisfies isGroupSearch.
                if (context.isGetPrivateKeyAction && result.errorCode == 0) {
                    // the next attempt goes on to the group key pair
                    if (context.probableContactType == ProbableContactType.MULTIPARTY_OR_GROUP) {
                        context.lastTriedContactType = ProbableContactType.MULTIPARTY;
                    } else if (context.probableContactType == ProbableContactType.UNKNOWN) {
                        context.lastTriedContactType = ProbableContactType.USER;
                    }

                    sendGetAnySipContact(context);
                } else {
                    context.isAwaitingResponse = false;
                    handleGetAnySipContactFinished(context, result.errorCode, result.errorMessage);
                }
            }
        });
    }

    private void getMultiparty(final Context context) {
        GetMultiPartyService getMultiPartyService = new GetMultiPartyService(mAndroidContext);
        getMultiPartyService.enqueue(mCredentials.getEmail(), mCredentials.getPasswordBase64(), context.qliqId, new BaseService.ResultCallback() {
            @Override
            public void onResponse(BaseService.Result ret) {
                // A 103 moves on unless MULTIPARTY was certain; for MULTIPARTY_OR_GROUP and
                // UNKNOWN the multiparty attempt is always the first.
                if (ret.errorCode == 103 && context.probableContactType != ProbableContactType.MULTIPARTY) {
                    // not found, try other contact type
                    Log.i(TAG, "MP not found on server, retrying other contact type, qliq id: " + context.qliqId);

                    sendGetAnySipContact(context);
                } else {
                    Log.i(TAG, "get_multiparty finished with code: " + ret.errorCode);
                    context.isAwaitingResponse = false;
                    handleGetAnySipContactFinished(context, ret.errorCode, ret.errorMessage);
                }
            }
        });
    }

    private void getGroupKeyPair(final Context context) {
        GetGroupKeyPairService getGroupKeyPairService = new GetGroupKeyPairService(mAndroidContext);

        getGroupKeyPairService.getKeyPair(mCredentials.getEmail(), mCredentials.getPasswordBase64(), context.qliqId, new BaseService.ResultCallback() {

            @Override
            public void onResponse(BaseService.Result result) {
                Log.i(TAG, "get_group_keypair finished with code: " + result.errorCode);

                // The key is read back from local storage after the call; an empty result is only
                // logged, and the chain ends with the service's code either way.
                String pk = SipContactDAO.getPrivateKeyForQliqId(context.qliqId);
                if (TextUtils.isEmpty(pk)) {
                    Log.e(TAG, "Cannot retrieve group key pair for: " + context.qliqId);
                }

                context.isAwaitingResponse = false;
                handleGetAnySipContactFinished(context, result.errorCode, result.errorMessage);
            }
        });
    }

    /**
     * Ends the chain for every context registered under the same key, not only the one that drove
     * the requests. Entries are removed only on 0 or 103. On other codes the list stays, and since
     * the driving context's flag is now false, the next call for that key sends a fresh request
     * whose completion also notifies the contexts left waiting.
     */
    private void handleGetAnySipContactFinished(Context context, int errorCode, String errorMessage) {
        try {
            String key = context.isGetPrivateKeyAction ? ("privkey-" + context.qliqId) : context.qliqId;
            ArrayList<Context> arr;

            // Listeners are called after the lock is released, so a listener that starts a new
            // request for the same key finds the entry already removed.
            synchronized (contexts) {
                arr = contexts.get(key);
                if (errorCode == 0 || errorCode == 103) {      // remove anyway if it is 'not found'
                    contexts.remove(key);
                }
            }

            if (arr == null || arr.size() == 0) {
                Log.e(TAG, "Webservice call finished but we don't have any context to work with for key: " + key);
            }

            if (errorCode == 0) {
                String pk = null;

                // The private key is read once and handed to every waiting context; all contexts
                // in one list share the action, since the key encodes it.
                if (arr.get(0).isGetPrivateKeyAction) {
                    pk = SipContactDAO.getPrivateKeyForQliqId(context.qliqId);
                }

                for (Context ctx : arr) {
                    if (ctx.listener != null) {
                        if (ctx.isGetPrivateKeyAction) {
                            ctx.listener.onGetPrivateKeyFinished(ctx.qliqId, errorCode, ctx.userData, pk);
                        } else {
                            ctx.listener.onGetSipContactFinished(ctx.qliqId, errorCode, ctx.userData);
                        }
                    }
                }
            } else if (errorCode == 103) {
                // listeners are notified of the 'not found' code, private key requests get no key
                for (Context ctx : arr) {
                    if (ctx.listener != null) {
                        if (ctx.isGetPrivateKeyAction) {
                            ctx.listener.onGetPrivateKeyFinished(ctx.qliqId, errorCode, ctx.userData, null);
                        } else {
                            ctx.listener.onGetSipContactFinished(ctx.qliqId, errorCode, ctx.userData);
                        }
                    }
                }
            } else {
                Log.e(TAG, "Couldn't get " + (context.isGetPrivateKeyAction ? "private key" : "contact") + " for qliq id: " + context.qliqId +
                        ", probable type: " + context.probableContactType + ", last tried type: " + context.lastTriedContactType + ", error: " + errorCode + ": " + errorMessage);
            }
        } catch (Throwable ex) {
            // Any exception thrown while notifying, including one from a listener, is logged here
            // and does not reach the service callback.
            Log.e(TAG, "Error: " + ex.toString());
        }
    }

    /**
     * Narrows an UNKNOWN type from SIP headers before starting. X-multiparty present, or a key
     * request without X-sender-sync "yes", means multiparty or group, which X-groupmessage
     * "yes"/"no" narrows to GROUP/MULTIPARTY; otherwise a non-sender-sync message means USER.
     * Example: a key request with neither header gives MULTIPARTY_OR_GROUP. A sender-sync message
     * without X-multiparty stays UNKNOWN.
     */
    private void getContactOrPrivateKey(String qliqId, ProbableContactType probableContactType, Map additionalSipHeaders, boolean isGetPrivateKeyAction, Listener listener, Object userData) {
        if (probableContactType == ProbableContactType.UNKNOWN && additionalSipHeaders != null) {
            boolean hasG = additionalSipHeaders.containsKey("X-multiparty");
            boolean isSenderSync = TextUtils.equals((String) additionalSipHeaders.get("X-sender-sync"), "yes");
            boolean isMp = hasG || (!isSenderSync && isGetPrivateKeyAction);

            // if X-groupmessage is available, consider that as more accurate info

            if (isMp) {
                probableContactType = ProbableContactType.MULTIPARTY_OR_GROUP;
                String groupMessageFlag = (String)additionalSipHeaders.get("X-groupmessage");

                if (groupMessageFlag != null) {
                    if (TextUtils.equals(groupMessageFlag, "yes")) {
                        probableContactType = ProbableContactType.GROUP;
                    } else if (TextUtils.equals(groupMessageFlag, "no")) {
                        probableContactType = ProbableContactType.MULTIPARTY;
                    } else {
                            Log.e(TAG, "BUG: invalid value for X-groupmessage header: " + groupMessageFlag);
                    }
                }
            } else if (!isSenderSync) {
                probableContactType = ProbableContactType.USER;
            }
        }

        Context context = new Context();
        context.qliqId = qliqId;
        context.probableContactType = probableContactType;
        context.lastTriedContactType = ProbableContactType.UNKNOWN;
        context.isGetPrivateKeyAction = isGetPrivateKeyAction;
        context.listener = listener;
        context.userData = userData;
        context.triedServices = "";

        String key = isGetPrivateKeyAction ? ("privkey-" + context.qliqId) : qliqId;
        ArrayList<Context> arr;
        boolean send;

        // Every caller is appended, but only one that finds no request in flight for the key sends
        // one; the others are notified with the code of the chain already running.
        synchronized (contexts) {
            arr = contexts.get(key);

            if (arr == null) {
                arr = new ArrayList<>();
                contexts.put(key, arr);
                send = true;
            } else if (arr.size() == 0) {
                send = true;
            } else {
                send = !arr.get(0).isAwaitingResponse;
            }

            arr.add(context);
        }

        if (!send) {
            // call for key already exists, ignore this call for now
            return;
        }

        sendGetAnySipContact(context);
    }

    public void getContact(String qliqId, ProbableContactType probableContactType, Map additionalSipHeaders, Listener listener, Object userData) {
        getContactOrPrivateKey(qliqId, probableContactType, additionalSipHeaders, false, listener, userData);
    }

    public void getPrivateKey(String qliqId, ProbableContactType probableContactType, Map additionalSipHeaders, Listener listener, Object userData) {
        getContactOrPrivateKey(qliqId, probableContactType, additionalSipHeaders, true, listener, userData);
    }
}
