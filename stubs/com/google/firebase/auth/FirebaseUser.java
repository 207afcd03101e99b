/* Stand-in for Firebase Auth (sign-in service, not served here): a user of the local auth service
 * (see FirebaseAuth). Its provider data lists the user itself ("firebase") first, then the linked
 * provider accounts. ID tokens are unsigned JWTs carrying the uid, and the name and picture when
 * set. Profile updates, token requests, links and unlinks complete on the main looper. */
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a user only in the local service's memory, so unlike a Firebase user it is not restored
 * after the app restarts, and its ID tokens would fail any server that verifies Firebase token
 * signatures.
 */
public class FirebaseUser implements UserInfo {
    private final String uid;
    private String displayName;
    private Uri photoUrl;
    private final String email;
    final List<ProviderAccount> providers = new ArrayList<>();
    /** Signed in anonymously and not linked to any provider yet. */
    boolean anonymous;
    private final long creationTimestamp = System.currentTimeMillis();
    long lastSignInTimestamp;

    FirebaseUser(String uid, boolean anonymous, String displayName, String email) {
        this.uid = uid;
        this.anonymous = anonymous;
        this.displayName = displayName;
        this.email = email;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPhoneNumber() {
        return null;
    }

    @Override
    public boolean isEmailVerified() {
        // Always false here, as getPhoneNumber is always null, whereas Firebase reports the
        // account's actual verification state and phone number.
        return false;
    }

    public String getTenantId() {
        return null;
    }

    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(this);
        data.addAll(providers);
        return data;
    }

    public FirebaseUserMetadata getMetadata() {
        return new FirebaseUserMetadata() {
            @Override
            public long getCreationTimestamp() {
                return creationTimestamp;
            }

            @Override
            public long getLastSignInTimestamp() {
                return lastSignInTimestamp;
            }
        };
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            if (request.displayNameSet) {
                displayName = request.displayName;
            }
            if (request.photoUriSet) {
                photoUrl = request.photoUri;
            }
            return null;
        });
    }

    /**
     * forceRefresh is ignored: every call builds a new unsigned token that expires 3600 seconds
     * after it is made, whereas Firebase hands back its cached signed token until that nears
     * expiry or a refresh is forced.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            long now = System.currentTimeMillis() / 1000;
            String claims = "{\"iss\":\"https://securetoken.google.com/local\",\"sub\":" + JSONObject.quote(uid)
                    + ",\"user_id\":" + JSONObject.quote(uid) + (displayName == null ? "" : ",\"name\":" + JSONObject.quote(displayName))
                    + (photoUrl == null ? "" : ",\"picture\":" + JSONObject.quote(photoUrl.toString()))
                    + ",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}";
            return new GetTokenResult(encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims) + ".");
        });
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return credential.redeem().onSuccessTask(TaskExecutors.MAIN_THREAD,
                account -> Tasks.forResult(FirebaseAuth.getInstance().link(this, account)));
    }

    public Task<AuthResult> unlink(String providerId) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> FirebaseAuth.getInstance().unlink(this, providerId));
    }

    ProviderAccount provider(String providerId) {
        for (ProviderAccount account : providers) {
            if (account.providerId.equals(providerId)) {
                return account;
            }
        }
        return null;
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** An account at a sign-in provider, as the provider tells it. */
    static final class ProviderAccount implements UserInfo {
        final String providerId;
        private final String uid;
        private final String displayName;
        private final String email;

        ProviderAccount(String providerId, String uid, String displayName, String email) {
            this.providerId = providerId;
            this.uid = uid;
            this.displayName = displayName;
            this.email = email;
        }

        /** Identifies the account across credentials: "<provider>/<uid at the provider>". */
        String key() {
            return providerId + "/" + uid;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public Uri getPhotoUrl() {
            return null;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public String getPhoneNumber() {
            return null;
        }

        @Override
        public boolean isEmailVerified() {
            return false;
        }
    }
}
