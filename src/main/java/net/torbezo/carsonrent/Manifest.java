/*
 * Holds the app's C2D_MESSAGE permission name, built as the package name plus
 * ".permission.C2D_MESSAGE".
 */
package net.torbezo.carsonrent;

public final class Manifest{ public static final class permission{ public
 static final String C2D_MESSAGE=
"net.torbezo.carsonrent" +".permission.C2D_MESSAGE";}}
