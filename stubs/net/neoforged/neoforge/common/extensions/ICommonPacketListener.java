// Stand-in for NeoForge's ICommonPacketListener: either end of a game connection, the client's or the
// server's.
package net.neoforged.neoforge.common.extensions;

public interface ICommonPacketListener {
}
