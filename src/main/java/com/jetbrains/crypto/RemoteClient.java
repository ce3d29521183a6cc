/*
 * Builds license-server requests for ping and for obtaining, prolonging and releasing a ticket,
 * sends each one, and checks replies on the generic send path. Each public method derives per-call
 * keys by XOR-ing correlationId with fixed constants, then runs a fixed sequence of reflective
 * calls. Static calls produce values, instance calls apply them to the request object, and a final
 * static call takes the address, the request and the last key and returns the typed response.
 * sendRequest sends the request and extracts the response; for an OK response it requires a
 * signature, verifies it against the payload, and rejects a reply whose leading time value is
 * below the current time. Message strings come from decode, which lazily decrypts entries of
 * encodedStrings into decodedStrings; the static initializer fills both arrays.
 */
package com.jetbrains.crypto;

import com.jetbrains.codeWithMe.model.ReflectionHelper;
import com.jetbrains.ls.requests.AbstractRequest;
import com.jetbrains.ls.requests.ObtainTicketRequest;
import com.jetbrains.ls.requests.PingRequest;
import com.jetbrains.ls.requests.ProlongTicketRequest;
import com.jetbrains.ls.requests.ReleaseTicketRequest;
import com.jetbrains.ls.responses.AbstractFloatingResponse;
import com.jetbrains.ls.responses.ObtainTicketResponse;
import com.jetbrains.ls.responses.PingResponse;
import com.jetbrains.ls.responses.ProlongTicketResponse;
import com.jetbrains.ls.responses.ReleaseTicketResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

// All calls go through reflective handles that are resolved from numeric keys.
public class RemoteClient extends RemoteCallBase {

    /**
     * Builds a PingRequest in place and then sends it; seven instance calls on the request run
     * before the send, so the send must stay last. Four applied values come from static calls fed
     * with a derived key, the first of them also with reason. The other three are reason itself, a
     * Long from a no-argument call, and headers as given.
     */
    public static PingResponse ping(String address,
                                    long correlationId, String reason, Map headers) throws LicenseServerException, IOException {
        try {
            // Each key is correlationId XOR a fixed constant, so the keys follow correlationId but
            // stay distinct from one another; with correlationId 0 each key equals its constant,
            // and flipping the low bit of correlationId flips the low bit of every key.
            long key1 = correlationId ^ 0x6076dabd3d1bL;
            long key2 = correlationId ^ 0x5f63acce80eeL;
            long key3 = correlationId ^ 0x41de67ebc175L;
            long key4 = correlationId ^ 0x43a82ac05f30L;
            long key5 = correlationId ^ 0x3f21925f427cL;

            // The request starts empty, and only the reflective calls below fill it; nothing here
            // sets its fields directly.
            PingRequest pingRequest = new PingRequest();

            Object[] args = ReflectionHelper.packArgs(key1, reason);
            // The Method is looked up anew at each step from a numeric handle and correlationId;
            // invoking it with a null receiver requires the resolved method to be static.
            Method method = ReflectionHelper.findMethod(-7713592802935997188L, correlationId);
            Object value;
            try {
                value = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                // Unwrapping InvocationTargetException re-throws whatever the invoked method
                // threw, so callers see the original exception rather than the reflective wrapper;
                // the same pattern follows every invoke in this class.
                throw e.getTargetException();
            }
            // The value just produced is handed to an instance method of pingRequest; that
            // method's return value is discarded, so the call matters only for its effect on the
            // request.
            args = ReflectionHelper.packArgs(value);
            method = ReflectionHelper.findMethod(-7647625693313515489L, correlationId);
            try {
                method.invoke(pingRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key2);
            method = ReflectionHelper.findMethod(-7647569251546145435L, correlationId);
            try {
                value = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectionHelper.packArgs(value);
            method = ReflectionHelper.findMethod(-7647525784648969574L, correlationId);
            try {
                method.invoke(pingRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key3);
            method = ReflectionHelper.findMethod(-7647454578566056446L, correlationId);
            try {
                value = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectionHelper.packArgs(value);
            method = ReflectionHelper.findMethod(-7647370747317876430L, correlationId);
            try {
                method.invoke(pingRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // reason is used twice: as input to the first derived value above, and unchanged here.
            args = ReflectionHelper.packArgs(reason);
            method = ReflectionHelper.findMethod(-7647317550246054051L, correlationId);
            try {
                method.invoke(pingRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key4);
            method = ReflectionHelper.findMethod(-7647206385163083057L, correlationId);
            try {
                value = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectionHelper.packArgs(value);
            method = ReflectionHelper.findMethod(-7647166253421326878L, correlationId);
            try {
                method.invoke(pingRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // emptyArgs gives a zero-length argument array for a no-argument static call; the
            // Object result is cast to Long and unboxed, so the call must return a non-null Long
            // or a ClassCastException or NullPointerException follows.
            args = ReflectionHelper.emptyArgs();
            method = ReflectionHelper.findMethod(-7562241385478361752L, correlationId);
            long number;
            try {
                number = (Long) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectionHelper.packArgs(number);
            method = ReflectionHelper.findMethod(-7649310406820980945L, correlationId);
            try {
                method.invoke(pingRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // headers is applied as given; it is a raw Map, so no key or value types are enforced
            // at this point.
            args = ReflectionHelper.packArgs(headers);
            method = ReflectionHelper.findMethod(-7649232579133519086L, correlationId);
            try {
                method.invoke(pingRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // The send takes the address, the fully built request and key5 in that order; a result
            // of any other runtime type than PingResponse fails the cast with ClassCastException,
            // which the outer catch passes on.
            args = ReflectionHelper.packArgs(address, pingRequest, key5);
            method = ReflectionHelper.findMethod(-7649182798017771206L, correlationId);
            try {
                return (PingResponse) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            // Any Throwable, including the unwrapped target exceptions, leaves through rethrow
            // unchanged, so the throws clause does not limit what actually escapes.
            throw rethrow(t);
        }
    }

    /**
     * Unlike ping, this request is built through its constructor from a Long, the caller's
     * clientId, tokenType, duration and interactive, and four computed strings; only one derived
     * value and the headers are applied afterwards. The four strings must exist before
     * construction, so their calls have to precede new ObtainTicketRequest.
     */
    public static ObtainTicketResponse obtainTicket(String address, String clientId, int tokenType,
                                                    int duration, boolean interactive,
                                                    long correlationId, Map headers) throws LicenseServerException, IOException {
        try {
            // Six keys here: key1 to key4 feed the string calls, key5 the value applied after
            // construction, and key6 only the send.
            long key1 = correlationId ^ 0xefef0187515L;
            long key2 = correlationId ^ 0x2f564d4e897bL;
            long key3 = correlationId ^ 0x31eb866bc8e0L;
            long key4 = correlationId ^ 0x3292ea3b8693L;
            long key5 = correlationId ^ 0x2d200065173eL;
            long key6 = correlationId ^ 0x51a9b8fa0a72L;

            Object[] args = ReflectionHelper.emptyArgs();
            Method method = ReflectionHelper.findMethod(-2376797729026693786L, correlationId);
            long number;
            try {
                number = (Long) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // Only the first string takes a caller value (clientId) besides its key; the next
            // three come from key2 to key4 alone.
            args = ReflectionHelper.packArgs(key1, clientId);
            method = ReflectionHelper.findMethod(-2522650489173560078L, correlationId);
            String first;
            try {
                first = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key2);
            method = ReflectionHelper.findMethod(-2463286356948287988L, correlationId);
            String second;
            try {
                second = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key3);
            method = ReflectionHelper.findMethod(-2463452774403074709L, correlationId);
            String third;
            try {
                third = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key4);
            method = ReflectionHelper.findMethod(-2461582866989351641L, correlationId);
            String fourth;
            try {
                fourth = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // The argument order is number, clientId, tokenType, duration, interactive, then the
            // four strings in the order they were computed; swapping any two of the strings would
            // still compile.
            ObtainTicketRequest obtainTicketRequest = new ObtainTicketRequest(number, clientId, tokenType, duration, interactive,
                    first, second, third, fourth);

            args = ReflectionHelper.packArgs(key5);
            method = ReflectionHelper.findMethod(-2462971161766253887L, correlationId);
            Object value;
            try {
                value = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The derived value and then the headers are applied before the request is passed to
            // the send; moving the send earlier would hand it a request without them.
            args = ReflectionHelper.packArgs(value);
            method = ReflectionHelper.findMethod(-2463011293371382292L, correlationId);
            try {
                method.invoke(obtainTicketRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(headers);
            method = ReflectionHelper.findMethod(-2461751597416086756L, correlationId);
            try {
                method.invoke(obtainTicketRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // The send receives address, the request and key6, and its result must be an
            // ObtainTicketResponse or the cast throws.
            args = ReflectionHelper.packArgs(address, obtainTicketRequest, key6);
            method = ReflectionHelper.findMethod(-2461557711620669132L, correlationId);
            try {
                return (ObtainTicketResponse) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Follows the obtainTicket sequence, but the first string is computed from token instead of
     * clientId, and the constructor takes number, clientId, token and the four strings. In this
     * signature correlationId comes after headers, unlike in the other public methods.
     */
    public static ProlongTicketResponse prolongTicket(String address, String clientId, String token,
                                                      Map headers, long correlationId) throws LicenseServerException, IOException {
        try {
            long key1 = correlationId ^ 0x57aef87e9111L;
            long key2 = correlationId ^ 0x760645286d7fL;
            long key3 = correlationId ^ 0x68bb8e0d2ce4L;
            long key4 = correlationId ^ 0x6bc2e25d6297L;
            long key5 = correlationId ^ 0x74700803f33aL;
            long key6 = correlationId ^ 0x8f9b09cee76L;

            Object[] args = ReflectionHelper.emptyArgs();
            Method method = ReflectionHelper.findMethod(4253564493663977826L, correlationId);
            long number;
            try {
                number = (Long) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // The token, not clientId, is combined with key1 here, so the first string depends on
            // the ticket being prolonged.
            args = ReflectionHelper.packArgs(key1, token);
            method = ReflectionHelper.findMethod(4105567548676690166L, correlationId);
            String first;
            try {
                first = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key2);
            method = ReflectionHelper.findMethod(4167236257281284616L, correlationId);
            String second;
            try {
                second = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key3);
            method = ReflectionHelper.findMethod(4167051835047670127L, correlationId);
            String third;
            try {
                third = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key4);
            method = ReflectionHelper.findMethod(4166650151434164515L, correlationId);
            String fourth;
            try {
                fourth = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // clientId precedes token in this constructor call; releaseTicket passes them in the
            // opposite order, so each order must match its own constructor.
            ProlongTicketRequest prolongTicketRequest = new ProlongTicketRequest(number, clientId, token,
                    first, second, third, fourth);

            args = ReflectionHelper.packArgs(key5);
            method = ReflectionHelper.findMethod(4167410302377447109L, correlationId);
            Object value;
            try {
                value = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectionHelper.packArgs(value);
            method = ReflectionHelper.findMethod(4167510908265046504L, correlationId);
            try {
                method.invoke(prolongTicketRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(headers);
            method = ReflectionHelper.findMethod(4166463691386349336L, correlationId);
            try {
                method.invoke(prolongTicketRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // As in the other methods, the last derived key goes only to the send, together with
            // the address and the completed request.
            args = ReflectionHelper.packArgs(address, prolongTicketRequest, key6);
            method = ReflectionHelper.findMethod(4166554360531969328L, correlationId);
            try {
                return (ProlongTicketResponse) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same sequence as prolongTicket: a Long, four strings with the first computed from token,
     * construction, one applied derived value, headers, then the send with key6.
     */
    public static ReleaseTicketResponse releaseTicket(String address, String clientId, String token,
                                                      long correlationId, Map headers) throws LicenseServerException, IOException {
        try {
            long key1 = correlationId ^ 0x4bf0e640a361L;
            long key2 = correlationId ^ 0x6a585b165f0fL;
            long key3 = correlationId ^ 0x74e590331e94L;
            long key4 = correlationId ^ 0x779cfc6350e7L;
            long key5 = correlationId ^ 0x682e163dc14aL;
            long key6 = correlationId ^ 0x14a7aea2dc06L;

            Object[] args = ReflectionHelper.emptyArgs();
            Method method = ReflectionHelper.findMethod(682205187824186130L, correlationId);
            long number;
            try {
                number = (Long) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key1, token);
            method = ReflectionHelper.findMethod(759414749581599366L, correlationId);
            String first;
            try {
                first = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key2);
            method = ReflectionHelper.findMethod(839045097388451960L, correlationId);
            String second;
            try {
                second = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key3);
            method = ReflectionHelper.findMethod(838878782937482015L, correlationId);
            String third;
            try {
                third = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(key4);
            method = ReflectionHelper.findMethod(838503384594099027L, correlationId);
            String fourth;
            try {
                fourth = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // token precedes clientId in this call, the reverse of the prolongTicket call.
            ReleaseTicketRequest releaseTicketRequest = new ReleaseTicketRequest(number, token, clientId,
                    first, second, third, fourth);

            args = ReflectionHelper.packArgs(key5);
            method = ReflectionHelper.findMethod(839219606076587189L, correlationId);
            Object value;
            try {
                value = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectionHelper.packArgs(value);
            method = ReflectionHelper.findMethod(839329007983530904L, correlationId);
            try {
                method.invoke(releaseTicketRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            args = ReflectionHelper.packArgs(headers);
            method = ReflectionHelper.findMethod(838334705573778792L, correlationId);
            try {
                method.invoke(releaseTicketRequest, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // The result is cast to ReleaseTicketResponse; any failure in the send or the cast
            // leaves through rethrow unchanged.
            args = ReflectionHelper.packArgs(address, releaseTicketRequest, key6);
            method = ReflectionHelper.findMethod(838390000900036416L, correlationId);
            try {
                return (ReleaseTicketResponse) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @NotNull
    public static AbstractFloatingResponse sendRequest(String address,
                                                       AbstractRequest request,
                                                       long correlationId) throws LicenseServerException, IOException {
        try {
            long key1 = correlationId ^ 0x10cb2b7075efL;
            long key2 = correlationId ^ 0x2fe844666d43L;
            // flags decides the path: when non-null, the response is returned right after
            // extraction and no later check runs; when null, the full check sequence runs.
            int[] flags = LicenseServerException.flags();

            Object[] args = ReflectionHelper.packArgs(key1, address, request);
            Method method = ReflectionHelper.findMethod(-2907849653743643998L, correlationId);
            Object reply;
            try {
                reply = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The send returns a reply object, and the typed response is read from one of its
            // fields through a reflective Field, then cast to AbstractFloatingResponse.
            AbstractFloatingResponse response = (AbstractFloatingResponse) ReflectionHelper.findField(-3095505106788843264L,
                    correlationId).get(reply);
            if (flags != null) {
                return response;
            }
            // Only an OK response is checked further; any other code goes back to the caller as
            // is, so error replies are never signature-checked.
            if (response.getResponseCode() != ResponseCode.OK) {
                return response;
            }

            args = ReflectionHelper.emptyArgs();
            method = ReflectionHelper.findMethod(-2907832893797327932L, correlationId);
            String signature;
            try {
                // The signature is read from the response itself through a no-argument instance
                // method.
                signature = (String) method.invoke(response, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            if (flags == null) {
                // A missing signature on an OK response is rejected with a LicenseServerException
                // whose message comes from decode, seeded with the low 32 bits of correlationId.
                if (signature == null) {
                    throw new LicenseServerException(decode(-21626550 + -(char) -15487, 21626550 + (char) -16994, (int) correlationId));
                }
                args = ReflectionHelper.emptyArgs();
                method = ReflectionHelper.findMethod(-2907721441743908177L, correlationId);
                Object payload;
                try {
                    // The payload to verify is also read from the response, so the signature and
                    // the data it covers come from the same object.
                    payload = method.invoke(response, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The verification call receives key2, the signature, the payload and an empty
                // VerificationOption array; its return value is ignored, so a failed check can
                // stop this method only by throwing.
                args = ReflectionHelper.packArgs(key2, signature, payload, new VerificationOption[]{});
                method = ReflectionHelper.findMethod(-3075170413477672316L, correlationId);
                try {
                    method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            // The text before the first ':' (character code 58) is parsed as a long; for a
            // signature such as 12345:abc the time string is 12345. Without a ':' indexOf returns
            // -1 and substring throws StringIndexOutOfBoundsException, and a non-numeric prefix
            // makes parseLong throw NumberFormatException.
            String timeString = signature.substring(0, signature.indexOf(58));
            long responseTime = Long.parseLong(timeString);
            args = ReflectionHelper.emptyArgs();
            method = ReflectionHelper.findMethod(-3066464643454947564L, correlationId);
            long currentTime;
            try {
                // currentTime comes from a static no-argument call and must be a non-null Long to
                // unbox.
                currentTime = (Long) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Only a strictly smaller time is rejected: with responseTime 12345, a currentTime of
            // 12345 passes while 12346 throws.
            if (responseTime < currentTime) {
                throw new LicenseServerException(decode(-21626550 + -(char) -15486, -21626550 + -(char) -21105, (int) correlationId));
            }

            // Getting here means the signature, verification and time checks all passed, so the
            // response is returned.
            if (flags == null) {
                return response;
            }
            throw new LicenseServerException(decode(-21626550 + -(char) -15487, 21626550 + (char) -16994, (int) correlationId));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns one of two strings produced by static reflective calls, chosen by whether a decoded
     * string equals expectedId; with non-null flags it returns the decoded string itself instead.
     * A null expectedId is allowed, since equals with a null argument returns false and the second
     * call runs.
     */
    public static String lookupString(long correlationId, String expectedId) {
        try {
            long key1 = correlationId ^ 0x7dca893e033L;
            long key2 = correlationId ^ 0x34e4632f055bL;
            int[] flags = LicenseServerException.flags();
            // decode caches by slot, so repeated calls with the same correlationId get the same
            // interned instance without decoding again.
            String correlation = decode(-1235859030 - -(char) -1789, -1235859030 - -(char) -3937, (int) correlationId);
            if (flags != null) {
                return correlation;
            }
            // A match selects the key1 call; any other value falls through to the key2 call.
            if (correlation.equals(expectedId)) {
                Object[] args = ReflectionHelper.packArgs(key1);
                Method method = ReflectionHelper.findMethod(-6286685647210634612L, correlationId);
                try {
                    return (String) method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            Object[] args = ReflectionHelper.packArgs(key2);
            Method method = ReflectionHelper.findMethod(-6286616959454690179L, correlationId);
            try {
                return (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Throws t as an unchecked type: the cast to T is erased at runtime, so the original
     * throwable, checked or not, propagates unchanged. The RuntimeException return type lets
     * callers write throw rethrow(t), which tells the compiler that the path ends; the method
     * itself never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }
    /**
     * Encrypted strings, set once by the static initializer and read by decode through a slot
     * index.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of decrypted strings, parallel to encodedStrings by index; a null entry means that
     * slot has not been decoded yet. No locking guards it, so concurrent first calls may both
     * decode a slot and each store an equal interned string.
     */
    private static final String[] decodedStrings;

    // Strings are stored encrypted and decrypted on first use.
    private static String decode(int id, int mask, int seed) {
        // The slot is id XOR seed XOR a fixed mask, cut to its low 16 bits, so id and seed
        // together select the entry; the result must lie within the arrays' bounds or an
        // ArrayIndexOutOfBoundsException follows.
        int arrayIndex = ((id ^ seed ^ 0xFFFFE970) & 0xFFFF);

        if (decodedStrings[arrayIndex] == null) {
            // toCharArray returns a fresh array, so decoding in place leaves the stored encrypted
            // string unchanged.
            char[] encoded = encodedStrings[arrayIndex].toCharArray();
            // The low byte of the first encrypted character picks a key byte from the table below;
            // each value 0 to 254 has its own case, and 255 is reached only through default.
            int index = encoded[0] & 0xFF;
            int key = 0;
            switch (index) {
                case 0: key = 168; break;
                case 1: key = 40; break;
                case 2: key = 13; break;
                case 3: key = 143; break;
                case 4: key = 75; break;
                case 5: key = 98; break;
                case 6: key = 148; break;
                case 7: key = 253; break;
                case 8: key = 177; break;
                case 9: key = 23; break;
                case 10: key = 169; break;
                case 11: key = 204; break;
                case 12: key = 44; break;
                case 13: key = 78; break;
                case 14: key = 50; break;
                case 15: key = 190; break;
                case 16: key = 124; break;
                case 17: key = 162; break;
                case 18: key = 141; break;
                case 19: key = 19; break;
                case 20: key = 228; break;
                case 21: key = 8; break;
                case 22: key = 152; break;
                case 23: key = 155; break;
                case 24: key = 99; break;
                case 25: key = 102; break;
                case 26: key = 61; break;
                case 27: key = 146; break;
                case 28: key = 179; break;
                case 29: key = 191; break;
                case 30: key = 197; break;
                case 31: key = 47; break;
                case 32: key = 122; break;
                case 33: key = 45; break;
                case 34: key = 176; break;
                case 35: key = 46; break;
                case 36: key = 254; break;
                case 37: key = 59; break;
                case 38: key = 172; break;
                case 39: key = 84; break;
                case 40: key = 206; break;
                case 41: key = 49; break;
                case 42: key = 161; break;
                case 43: key = 238; break;
                case 44: key = 166; break;
                case 45: key = 57; break;
                case 46: key = 227; break;
                case 47: key = 225; break;
                case 48: key = 33; break;
                case 49: key = 58; break;
                case 50: key = 18; break;
                case 51: key = 158; break;
                case 52: key = 149; break;
                case 53: key = 16; break;
                case 54: key = 164; break;
                case 55: key = 36; break;
                case 56: key = 63; break;
                case 57: key = 212; break;
                case 58: key = 175; break;
                case 59: key = 55; break;
                case 60: key = 69; break;
                case 61: key = 208; break;
                case 62: key = 216; break;
                case 63: key = 103; break;
                case 64: key = 74; break;
                case 65: key = 89; break;
                case 66: key = 210; break;
                case 67: key = 123; break;
                case 68: key = 214; break;
                case 69: key = 5; break;
                case 70: key = 249; break;
                case 71: key = 248; break;
                case 72: key = 109; break;
                case 73: key = 180; break;
                case 74: key = 93; break;
                case 75: key = 15; break;
                case 76: key = 159; break;
                case 77: key = 51; break;
                case 78: key = 26; break;
                case 79: key = 160; break;
                case 80: key = 200; break;
                case 81: key = 21; break;
                case 82: key = 119; break;
                case 83: key = 205; break;
                case 84: key = 218; break;
                case 85: key = 62; break;
                case 86: key = 65; break;
                case 87: key = 151; break;
                case 88: key = 104; break;
                case 89: key = 108; break;
                case 90: key = 80; break;
                case 91: key = 35; break;
                case 92: key = 68; break;
                case 93: key = 111; break;
                case 94: key = 240; break;
                case 95: key = 144; break;
                case 96: key = 202; break;
                case 97: key = 165; break;
                case 98: key = 194; break;
                case 99: key = 131; break;
                case 100: key = 250; break;
                case 101: key = 196; break;
                case 102: key = 198; break;
                case 103: key = 207; break;
                case 104: key = 52; break;
                case 105: key = 41; break;
                case 106: key = 91; break;
                case 107: key = 188; break;
                case 108: key = 127; break;
                case 109: key = 100; break;
                case 110: key = 2; break;
                case 111: key = 232; break;
                case 112: key = 178; break;
                case 113: key = 211; break;
                case 114: key = 9; break;
                case 115: key = 113; break;
                case 116: key = 222; break;
                case 117: key = 118; break;
                case 118: key = 234; break;
                case 119: key = 130; break;
                case 120: key = 163; break;
                case 121: key = 88; break;
                case 122: key = 20; break;
                case 123: key = 25; break;
                case 124: key = 153; break;
                case 125: key = 121; break;
                case 126: key = 85; break;
                case 127: key = 30; break;
                case 128: key = 60; break;
                case 129: key = 235; break;
                case 130: key = 7; break;
                case 131: key = 252; break;
                case 132: key = 226; break;
                case 133: key = 115; break;
                case 134: key = 134; break;
                case 135: key = 213; break;
                case 136: key = 183; break;
                case 137: key = 157; break;
                case 138: key = 56; break;
                case 139: key = 182; break;
                case 140: key = 193; break;
                case 141: key = 201; break;
                case 142: key = 142; break;
                case 143: key = 79; break;
                case 144: key = 94; break;
                case 145: key = 17; break;
                case 146: key = 230; break;
                case 147: key = 11; break;
                case 148: key = 48; break;
                case 149: key = 86; break;
                case 150: key = 38; break;
                case 151: key = 184; break;
                case 152: key = 138; break;
                case 153: key = 97; break;
                case 154: key = 10; break;
                case 155: key = 195; break;
                case 156: key = 72; break;
                case 157: key = 96; break;
                case 158: key = 71; break;
                case 159: key = 251; break;
                case 160: key = 170; break;
                case 161: key = 42; break;
                case 162: key = 136; break;
                case 163: key = 199; break;
                case 164: key = 77; break;
                case 165: key = 217; break;
                case 166: key = 53; break;
                case 167: key = 185; break;
                case 168: key = 28; break;
                case 169: key = 246; break;
                case 170: key = 137; break;
                case 171: key = 90; break;
                case 172: key = 70; break;
                case 173: key = 107; break;
                case 174: key = 43; break;
                case 175: key = 125; break;
                case 176: key = 66; break;
                case 177: key = 236; break;
                case 178: key = 39; break;
                case 179: key = 209; break;
                case 180: key = 133; break;
                case 181: key = 27; break;
                case 182: key = 139; break;
                case 183: key = 171; break;
                case 184: key = 247; break;
                case 185: key = 181; break;
                case 186: key = 255; break;
                case 187: key = 31; break;
                case 188: key = 189; break;
                case 189: key = 120; break;
                case 190: key = 219; break;
                case 191: key = 140; break;
                case 192: key = 92; break;
                case 193: key = 229; break;
                case 194: key = 167; break;
                case 195: key = 37; break;
                case 196: key = 220; break;
                case 197: key = 22; break;
                case 198: key = 221; break;
                case 199: key = 174; break;
                case 200: key = 24; break;
                case 201: key = 192; break;
                case 202: key = 117; break;
                case 203: key = 126; break;
                case 204: key = 87; break;
                case 205: key = 114; break;
                case 206: key = 0; break;
                case 207: key = 76; break;
                case 208: key = 110; break;
                case 209: key = 29; break;
                case 210: key = 67; break;
                case 211: key = 129; break;
                case 212: key = 12; break;
                case 213: key = 6; break;
                case 214: key = 116; break;
                case 215: key = 186; break;
                case 216: key = 14; break;
                case 217: key = 132; break;
                case 218: key = 112; break;
                case 219: key = 187; break;
                case 220: key = 215; break;
                case 221: key = 243; break;
                case 222: key = 242; break;
                case 223: key = 4; break;
                case 224: key = 223; break;
                case 225: key = 128; break;
                case 226: key = 145; break;
                case 227: key = 3; break;
                case 228: key = 244; break;
                case 229: key = 1; break;
                case 230: key = 156; break;
                case 231: key = 147; break;
                case 232: key = 245; break;
                case 233: key = 154; break;
                case 234: key = 82; break;
                case 235: key = 173; break;
                case 236: key = 34; break;
                case 237: key = 150; break;
                case 238: key = 32; break;
                case 239: key = 105; break;
                case 240: key = 106; break;
                case 241: key = 135; break;
                case 242: key = 231; break;
                case 243: key = 64; break;
                case 244: key = 203; break;
                case 245: key = 241; break;
                case 246: key = 95; break;
                case 247: key = 81; break;
                case 248: key = 239; break;
                case 249: key = 237; break;
                case 250: key = 224; break;
                case 251: key = 233; break;
                case 252: key = 83; break;
                case 253: key = 54; break;
                case 254: key = 73; break;
                default: key = 101; break;
            }

            // The two running XOR bytes are seed XOR mask minus key, wrapped into 0 to 255: rgb0
            // from the low byte and rgb1 from the next one. With seed ^ mask = 0x1234 and key 60,
            // rgb0 = 0x34 - 60 = -8, plus 256 gives 248, and rgb1 = 0x12 - 60 = -42, plus 256
            // gives 214.
            int rgbMask = seed ^ mask;
            int rgb0 = (rgbMask & 0xFF) - key;
            int rgb1 = ((rgbMask & 0xFFFF) >>> 8) - key;
            if (rgb0 < 0) rgb0 += 256;
            if (rgb1 < 0) rgb1 += 256;
            // Even positions use rgb0 and odd positions rgb1, so the characters form two
            // interleaved streams; the first character, which also selected the key, is decoded
            // like the rest.
            for (int i = 0; i < encoded.length; i++) {
                if (i % 2 == 0) {
                    encoded[i] = (char)(encoded[i] ^ rgb0);
                    // After each character the byte is rotated right by 3 within 8 bits and then
                    // mixed with the decoded character, so every later byte of that stream depends
                    // on all earlier ones. For rgb0 = 1 the rotation gives 0x20, and after a
                    // decoded 'A' (0x41) the next byte is 0x20 ^ 0x41 = 0x61.
                    rgb0 = (rgb0 >>> 3) | (rgb0 << 5);
                    rgb0 = (rgb0 ^ encoded[i]) & 0xFF;
                }
                else {
                    encoded[i] = (char)(encoded[i] ^ rgb1);
                    rgb1 = (rgb1 >>> 3) | (rgb1 << 5);
                    rgb1 = (rgb1 ^ encoded[i]) & 0xFF;
                }
            }
            // The result is interned and cached, so later calls for the same slot skip decoding
            // and return the identical String.
            decodedStrings[arrayIndex] = new String(encoded).intern();
        }
        return decodedStrings[arrayIndex];
    }

    static {
        // The initializer unpacks up to three segments from one packed string: the first segment's
        // length is the fixed char 'K' (75), and after each segment the next character gives the
        // length of the following one.
        String[] strings = new String[3];
        int stringIndex = 0;

        String encoded = "";
        int length = encoded.length();
        char base = 'K';
        int offset = -1;
        while (true) {
            offset++;
            // offset starts at -1 and is raised before each read, so the first segment begins at
            // position 0 and each later one begins just past its length character.
            String substring = encoded.substring(offset, offset + base);
            char[] charArray = substring.toCharArray();
            int i = 0;
            do {
                int mod;
                // Each character is XORed with 33 XOR a value chosen by its position modulo 7, so
                // the pattern repeats every seven characters; at position 0 the mask is 33 ^ 98 =
                // 67.
                switch (i % 7) {
                    case 0: mod = 98; break;
                    case 1: mod = 107; break;
                    case 2: mod = 82; break;
                    case 3: mod = 35; break;
                    case 4: mod = 41; break;
                    case 5: mod = 62; break;
                    default: mod = 105; break;
                }
                charArray[i] = (char)(charArray[i] ^ (33 ^ mod));
                i++;
            } while (i < charArray.length);
            // Each unpacked segment is interned and stored in order, so the segment's position in
            // the packed string becomes its slot number for decode.
            strings[stringIndex++] = new String(charArray).intern();
            // offset moves onto the next length character; when it reaches the end of the packed
            // string the loop stops, and the number of segments must not exceed the three slots in
            // strings.
            offset += base;
            if (offset < length) {
                base = encoded.charAt(offset);
            }
            else break;
        }
        encodedStrings = strings;
        // The cache starts with all entries null and the same length as encodedStrings, so decode
        // fills each slot on first use.
        decodedStrings = new String[3];
    }

}
