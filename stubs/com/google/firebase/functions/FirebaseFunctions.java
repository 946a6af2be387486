package com.google.firebase.functions;

import com.google.firebase.FirebaseApp;
import com.google.firebase.standin.Backend;
import com.google.firebase.standin.Values;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for firebase-functions' FirebaseFunctions: the product's callables, run against the app's
 * in-memory {@link Backend}. Affiliates are the Realtime Database nodes {@code affiliates/{affiliateId}}
 * (fields signUpCode, name, ...), which also hold the server-only {@code secret} and {@code flags}.
 * <ul>
 * <li>getCustomToken {token[, affiliateSecret, affiliateCode]}: a custom token that signs in the uid
 * {@code token}; with an affiliate code, the affiliate with that signUpCode must exist (else NOT_FOUND)
 * and its secret must match (else PERMISSION_DENIED).</li>
 * <li>getReporterFeatureFlags {affiliateId}: {success: true, flags: the affiliate's flags}, NOT_FOUND when
 * the affiliate isn't stored.</li>
 * </ul>
 * Missing arguments fail with INVALID_ARGUMENT, an unknown callable with NOT_FOUND.
 */
public class FirebaseFunctions {
    private final Backend backend;

    private FirebaseFunctions(Backend backend) {
        this.backend = backend;
    }

    public static FirebaseFunctions getInstance(FirebaseApp app) {
        Backend backend = Backend.of(app);
        return backend.service(FirebaseFunctions.class, () -> new FirebaseFunctions(backend));
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    Object call(String name, Object data) throws FirebaseFunctionsException {
        Map<?, ?> arguments = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        synchronized (backend) {
            switch (name) {
                case "getCustomToken":
                    return getCustomToken(arguments);
                case "getReporterFeatureFlags":
                    return getReporterFeatureFlags(arguments);
                default:
                    throw new FirebaseFunctionsException("NOT_FOUND");
            }
        }
    }

    private Object getCustomToken(Map<?, ?> arguments) throws FirebaseFunctionsException {
        String uid = argument(arguments, "token");
        if (arguments.containsKey("affiliateCode") || arguments.containsKey("affiliateSecret")) {
            String code = argument(arguments, "affiliateCode");
            Map<?, ?> affiliate = null;
            Object affiliates = Values.child(backend.database, "affiliates");
            if (affiliates instanceof Map) {
                for (Object candidate : ((Map<?, ?>) affiliates).values()) {
                    if (candidate instanceof Map && code.equals(((Map<?, ?>) candidate).get("signUpCode"))) affiliate = (Map<?, ?>) candidate;
                }
            }
            if (affiliate == null) {
                throw new FirebaseFunctionsException("No affiliate with code " + code);
            }
            if (affiliate.get("secret") == null || !affiliate.get("secret").equals(arguments.get("affiliateSecret"))) {
                throw new FirebaseFunctionsException("Wrong affiliate secret");
            }
        }
        String customToken = UUID.randomUUID().toString();
        backend.customTokens.put(customToken, uid);
        Map<String, Object> result = new HashMap<>();
        result.put("customToken", customToken);
        return result;
    }

    private Object getReporterFeatureFlags(Map<?, ?> arguments) throws FirebaseFunctionsException {
        String affiliateId = argument(arguments, "affiliateId");
        Object affiliate = Values.child(backend.database, "affiliates/" + affiliateId);
        if (!(affiliate instanceof Map)) {
            throw new FirebaseFunctionsException("No affiliate " + affiliateId);
        }
        Object flags = ((Map<?, ?>) affiliate).get("flags");
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("flags", flags == null ? new HashMap<>() : Values.toPlain(flags, true));
        return result;
    }

    private static String argument(Map<?, ?> arguments, String name) throws FirebaseFunctionsException {
        Object value = arguments.get(name);
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw new FirebaseFunctionsException(name + " is required");
        }
        return (String) value;
    }
}
