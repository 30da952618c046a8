/*
 * Stand-in for the native game library (libmonsterstrike.so). The shadows in this package take
 * the place of the Java side's native methods: every value handed to the game is kept here, in
 * order, as "method(arg, ...)", and the game's queries are answered from the plain fields below,
 * which a test or the launcher may set.
 */
package libmonsterstrike;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Game {

    /** What the game received, oldest first. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /** getInvitationID: the player's invitation id (0 or -1 stop a purchase). */
    public static int invitationId = 1;
    /** getItemPriceFromProductIdStr: the game's price of each product id (0 when unknown). */
    public static final Map<String, Integer> prices = new HashMap<String, Integer>();
    /** getGAPropeartyID: the analytics property id. */
    public static String gaPropertyId = "UA-00000000-0";
    /** isUseingSavedGames: saved games (snapshots) rather than the old cloud-save slot. */
    public static boolean usesSavedGames = true;
    /** makeSnapshotName: the snapshot the game saves to. */
    public static String snapshotName = "monst_save";

    private Game() {}

    static void receive(String method, Object... args) {
        StringBuilder line = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof byte[]) {
                arg = new String((byte[]) arg, StandardCharsets.UTF_8);
            }
            line.append(i == 0 ? "" : ", ").append(arg);
        }
        received.add(line.append(')').toString());
    }

    /** The calls received whose method name is the given one. */
    public static List<String> calls(String method) {
        List<String> calls = new ArrayList<String>();
        synchronized (received) {
            for (String call : received) {
                if (call.startsWith(method + "(")) {
                    calls.add(call);
                }
            }
        }
        return calls;
    }

    /** Forgets what was received and restores the default answers. */
    public static void reset() {
        received.clear();
        invitationId = 1;
        prices.clear();
        gaPropertyId = "UA-00000000-0";
        usesSavedGames = true;
        snapshotName = "monst_save";
    }
}
