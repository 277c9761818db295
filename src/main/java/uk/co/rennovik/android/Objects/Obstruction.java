/*
 * Plain data for one obstruction type, filled from service JSON by the repositories.
 */
package uk.co.rennovik.android.Objects;

public class Obstruction {

    public String ObstructionName;
    public boolean CanTravel;
    public boolean EffectsStart;
    public boolean EffectsEnd;
}
