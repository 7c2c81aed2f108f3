/*
 * Declares a fixed ladder of VersionMigration constants, each stepping from one number to the
 * next.
 */
package app.codes;

public abstract class RequestCodes {

    /**
     * In every entry the second argument is the first plus one and the third is the first minus
     * 41, so CODE_44 is (44, 45, 3); CODE_56, the last, is (56, 57, 15), and a CODE_57 of (57, 58,
     * 16) would keep the chain unbroken.
     */
    public static final VersionMigration CODE_41 = new VersionMigration (41,42,0);
    public static final VersionMigration CODE_42 = new VersionMigration (42,43,1);
    public static final VersionMigration CODE_43 = new VersionMigration (43,44,2);
    public static final VersionMigration CODE_44 = new VersionMigration (44,45, 3);
    public static final VersionMigration CODE_45 = new VersionMigration (45,46, 4);
    public static final VersionMigration CODE_46 = new VersionMigration (46,47, 5);
    public static final VersionMigration CODE_47 = new VersionMigration (47,48,6);
    public static final VersionMigration CODE_48 = new VersionMigration (48,49, 7);
    public static final VersionMigration CODE_49 = new VersionMigration (49,50,8);
    public static final VersionMigration CODE_50 = new VersionMigration (50,51,9);
    public static final VersionMigration CODE_51 = new VersionMigration (51,52,10);
    public static final VersionMigration CODE_52 = new VersionMigration (52,53,11);
    public static final VersionMigration CODE_53 = new VersionMigration (53,54,12);
    public static final VersionMigration CODE_54 = new VersionMigration (54,55,13);
    public static final VersionMigration CODE_55 = new VersionMigration (55,56,14);
    public static final VersionMigration CODE_56 = new VersionMigration (56,57,15);

}
