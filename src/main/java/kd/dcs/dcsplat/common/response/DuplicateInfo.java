/*
 * Where a clashing metadata number lives, as filled by checkMetaNumber.
 */
package kd.dcs.dcsplat.common.response;

public class DuplicateInfo {
    private String number;
    private String metaType;
    private String ldcNumber;
    private String appNumber;
}
