/*
 * Classifies particle labels for the wand effect; a null label is never included.
 */
package com.bratebex.fatekaleidliner.compat;

public final class WandParticleSelection {
    private WandParticleSelection() {
    }

    public static boolean includes(String label) {
        if (label == null) {
            return false;
        }
        // Only one sapphire_ prefix is stripped, so sapphire_sapphire_dust is rejected.
        if (label.startsWith("sapphire_")) {
            label = label.substring("sapphire_".length());
        }
        // The remainder matches by prefix for charge_, beam_ and impact_, or exactly for five bare
        // names.
        return label.startsWith("charge_")
                || label.startsWith("beam_")
                || label.startsWith("impact_")
                || label.equals("muzzle")
                || label.equals("streak")
                || label.equals("dust")
                || label.equals("mote")
                || label.equals("impact");
    }
}
