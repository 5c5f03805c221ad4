// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Credentials of a service account, read from its JSON key (as a Map), that sign the JWT sent in a
 * "jwt_bearer" grant ({@link FullAuthOauthService#requestAccessTokenWithJWT(String)}).
 *
 * <p>Fields read from the map:
 * <ul>
 *   <li>{@code client_id} (required): the account's id; becomes the JWT's "iss" and "sub";</li>
 *   <li>{@code private_key}: an RSA private key in PEM, either PKCS#8
 *       ("-----BEGIN PRIVATE KEY-----") or PKCS#1 ("-----BEGIN RSA PRIVATE KEY-----"); when present
 *       the JWT is signed with RS256 and the server verifies it with the account's public key;</li>
 *   <li>{@code client_secret}: used when there is no private_key; the JWT is then signed with HS256
 *       using the UTF-8 bytes of this secret, which the server must also hold;</li>
 *   <li>{@code key_id} (optional): put in the JWT header as "kid" so the server can pick the key;</li>
 *   <li>{@code audience} (optional): put in the claims as "aud" (e.g. the token URL).</li>
 * </ul>
 * One of private_key / client_secret is required. Other fields are ignored.
 *
 * <p>JWT produced by {@link #jwtString(Collection)}: header {"alg":"RS256"|"HS256","typ":"JWT",
 * "kid"?}; claims {"iss": client_id, "sub": client_id, "aud"?, "iat": now (epoch seconds),
 * "exp": iat + 3600, "jti": random UUID, "scope": scopes space-separated and sorted}.
 * Encoding: base64url without padding, as in RFC 7519.
 */
public class ServiceAccountCredentials {
    static final long JWT_LIFETIME_SECONDS = 3600L;

    private final String clientId;
    private final String keyId;
    private final String audience;
    private final PrivateKey privateKey;
    private final byte[] hmacSecret;

    private ServiceAccountCredentials(String clientId, String keyId, String audience, PrivateKey privateKey,
                                      byte[] hmacSecret) {
        this.clientId = clientId;
        this.keyId = keyId;
        this.audience = audience;
        this.privateKey = privateKey;
        this.hmacSecret = hmacSecret;
    }

    /**
     * Reads the credentials from a parsed service-account JSON key.
     *
     * @throws IllegalArgumentException when client_id is missing, no key is present, or the
     *                                  private key cannot be read
     */
    public static ServiceAccountCredentials fromJson(Map<String, Object> json) {
        if (json == null) {
            throw new IllegalArgumentException("Service account JSON is null");
        }
        String clientId = string(json, "client_id");
        if (clientId == null) {
            throw new IllegalArgumentException("Service account JSON has no client_id");
        }
        String keyId = string(json, "key_id");
        String audience = string(json, "audience");
        String pem = string(json, "private_key");
        if (pem != null) {
            return new ServiceAccountCredentials(clientId, keyId, audience, readRsaKey(pem), null);
        }
        String secret = string(json, "client_secret");
        if (secret != null) {
            return new ServiceAccountCredentials(clientId, keyId, audience, null,
                    secret.getBytes(StandardCharsets.UTF_8));
        }
        throw new IllegalArgumentException("Service account JSON has neither private_key nor client_secret");
    }

    public String getClientId() {
        return clientId;
    }

    /** "RS256" or "HS256", depending on the key the account JSON holds. */
    public String getAlgorithm() {
        return privateKey != null ? "RS256" : "HS256";
    }

    /**
     * Builds and signs a JWT asking for the given scopes, valid for one hour from now.
     *
     * @throws IllegalStateException when signing fails
     */
    public String jwtString(Collection<?> scopes) {
        long now = System.currentTimeMillis() / 1000L;

        ObjectNode header = JsonHttp.object();
        header.put("alg", getAlgorithm());
        header.put("typ", "JWT");
        if (keyId != null) {
            header.put("kid", keyId);
        }

        ObjectNode claims = JsonHttp.object();
        claims.put("iss", clientId);
        claims.put("sub", clientId);
        if (audience != null) {
            claims.put("aud", audience);
        }
        claims.put("iat", now);
        claims.put("exp", now + JWT_LIFETIME_SECONDS);
        claims.put("jti", UUID.randomUUID().toString());
        String scope = JsonHttp.joinScopes(scopes);
        claims.put("scope", scope == null ? "" : scope);

        String signingInput = base64Url(json(header)) + "." + base64Url(json(claims));
        byte[] signature = sign(signingInput.getBytes(StandardCharsets.US_ASCII));
        return signingInput + "." + base64Url(signature);
    }

    private byte[] sign(byte[] input) {
        try {
            if (privateKey != null) {
                Signature signer = Signature.getInstance("SHA256withRSA");
                signer.initSign(privateKey);
                signer.update(input);
                return signer.sign();
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmacSecret, "HmacSHA256"));
            return mac.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not sign the JWT", e);
        }
    }

    private static byte[] json(ObjectNode node) {
        try {
            return JsonHttp.MAPPER.writeValueAsBytes(node);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Could not encode the JWT", e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String string(Map<String, Object> json, String field) {
        Object value = json.get(field);
        if (value == null) {
            return null;
        }
        String text = value.toString();
        return text.trim().isEmpty() ? null : text;
    }

    /** Reads a PEM RSA private key, PKCS#8 or PKCS#1. */
    private static PrivateKey readRsaKey(String pem) {
        boolean pkcs1 = pem.contains("BEGIN RSA PRIVATE KEY");
        String base64 = pem
                .replaceAll("-----BEGIN [A-Z ]+-----", "")
                .replaceAll("-----END [A-Z ]+-----", "")
                .replace("\\n", "")
                .replaceAll("\\s", "");
        try {
            byte[] der = Base64.getDecoder().decode(base64);
            if (pkcs1) {
                der = pkcs1ToPkcs8(der);
            }
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IllegalArgumentException("Service account private_key is not a readable RSA key", e);
        }
    }

    /**
     * Wraps a PKCS#1 RSAPrivateKey in a PKCS#8 PrivateKeyInfo:
     * SEQUENCE { INTEGER 0, SEQUENCE { OID rsaEncryption, NULL }, OCTET STRING pkcs1 }.
     */
    private static byte[] pkcs1ToPkcs8(byte[] pkcs1) {
        byte[] version = {0x02, 0x01, 0x00};
        byte[] algorithm = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d,
                0x01, 0x01, 0x01, 0x05, 0x00};
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        inner.write(version, 0, version.length);
        inner.write(algorithm, 0, algorithm.length);
        writeTlv(inner, 0x04, pkcs1);
        ByteArrayOutputStream outer = new ByteArrayOutputStream();
        writeTlv(outer, 0x30, inner.toByteArray());
        return outer.toByteArray();
    }

    private static void writeTlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        int length = value.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = 0;
            for (int l = length; l > 0; l >>= 8) {
                bytes++;
            }
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                out.write((length >> (8 * i)) & 0xff);
            }
        }
        out.write(value, 0, value.length);
    }
}
