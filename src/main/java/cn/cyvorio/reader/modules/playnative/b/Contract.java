/*
 * Declares an empty marker interface nested inside the Contract interface.
 */
package cn.cyvorio.reader.modules.playnative.b;

public interface Contract {
    public interface Marker {

    }
}
