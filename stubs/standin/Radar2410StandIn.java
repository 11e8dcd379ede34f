/*
 * Stand-in for a device, not part of the app: a 2410 radar module (per-door energies and sensitivities),
 * in the protocol of shared/PROJECT.md. A run sets the energies it senses at each door.
 */
package standin;

public class Radar2410StandIn extends RadarStandIn {
    public int maxDoor = 8;
    public int maxMovingDoor = 8;
    public int maxStaticDoor = 8;
    public int keepTime = 5;
    public final int[] movingSensitivity = {50, 50, 40, 30, 20, 15, 15, 15, 15};
    public final int[] staticSensitivity = {0, 0, 40, 40, 30, 30, 20, 20, 20};
    public boolean engineeringMode;
    private int[] movingEnergy = new int[9];
    private int[] staticEnergy = new int[9];

    public Radar2410StandIn(String name, String mac) {
        super(name, mac);
    }

    /** The energies of doors 0..8 that it now senses. */
    public void setEnergies(int[] moving, int[] still) {
        movingEnergy = moving.clone();
        staticEnergy = still.clone();
    }

    @Override
    protected String answer(int command, String value) {
        switch (command) {
            case 0x61:
                StringBuilder parameters = new StringBuilder("AA").append(hex8(maxDoor))
                        .append(hex8(maxMovingDoor)).append(hex8(maxStaticDoor));
                for (int door = 0; door <= maxDoor; door++) {
                    parameters.append(hex8(movingSensitivity[door]));
                }
                for (int door = 0; door <= maxDoor; door++) {
                    parameters.append(hex8(staticSensitivity[door]));
                }
                return parameters.append(le16(keepTime)).toString();
            case 0x62:
            case 0x63:
                engineeringMode = command == 0x62;
                return "";
            case 0x64:
                if (value.length() != 36 || readLe(value, 4, 4) > maxDoor) {
                    return null;
                }
                int door = (int) readLe(value, 4, 4);
                movingSensitivity[door] = (int) readLe(value, 16, 4);
                staticSensitivity[door] = (int) readLe(value, 28, 4);
                return "";
            default:
                return null;
        }
    }

    @Override
    protected String dataFrame() {
        int movingDoor = strongest(movingEnergy);
        int staticDoor = strongest(staticEnergy);
        // Presence here comes only from a nonzero energy at the strongest door, and neither the
        // sensitivities nor keepTime ever enter the data frame, whereas the kind of module this
        // imitates reports a target only where the energy passes that door's sensitivity.
        int state = (movingEnergy[movingDoor] > 0 ? 1 : 0) | (staticEnergy[staticDoor] > 0 ? 2 : 0);
        StringBuilder body = new StringBuilder(engineeringMode ? "01" : "02").append("AA").append(hex8(state))
                .append(le16(movingDoor * 75)).append(hex8(movingEnergy[movingDoor]))
                .append(le16(staticDoor * 75)).append(hex8(staticEnergy[staticDoor]))
                .append(le16(Math.max(movingDoor, staticDoor) * 75));
        if (engineeringMode) {
            body.append(hex8(maxMovingDoor)).append(hex8(maxStaticDoor));
            for (int door = 0; door <= maxMovingDoor; door++) {
                body.append(hex8(movingEnergy[door]));
            }
            for (int door = 0; door <= maxStaticDoor; door++) {
                body.append(hex8(staticEnergy[door]));
            }
            body.append("0000");
        }
        body.append("5500");
        return "F4F3F2F1" + le16(body.length() / 2) + body + "F8F7F6F5";
    }

    private static int strongest(int[] energies) {
        int best = 0;
        for (int door = 1; door < energies.length; door++) {
            if (energies[door] > energies[best]) {
                best = door;
            }
        }
        return best;
    }

    private static String hex8(int value) {
        return String.format("%02X", value & 0xFF);
    }
}
