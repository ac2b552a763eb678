// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ServerInfo: name, address, type. */
public class class_642 {
    /** name, address */
    public String field_3752, field_3761;
    public final class_8678 type;
    public class_642(String name, String address, class_8678 type) { this.field_3752 = name; this.field_3761 = address; this.type = type; }
    /** ServerType: LAN, REALM, OTHER */
    public enum class_8678 { field_45609, field_45610, field_45611 }
}
