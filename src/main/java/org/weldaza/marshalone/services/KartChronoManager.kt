/*
 * Runs a UDP exchange with a timing unit on port 1309 and turns its transponder reports into
 * TransponderInfo values on the shared flow. startKartChrono binds a fresh socket, then sends the
 * "CHRONOS" sync text every 10 seconds while a receive loop reads 32-byte packets. Each packet
 * that starts with AA 54 is decoded, emitted and answered with an approve packet that echoes its
 * number and time bytes. stopKartChronoManager closes the socket, which ends the receive loop and
 * so the run.
 */
package org.weldaza.marshalone.services

import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.nio.ByteBuffer
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import org.weldaza.marshalone.objects.data_objects.TransponderInfo
import org.weldaza.utils.ServerAddress

class KartChronoManager(
    private val telemetryFlow: MutableSharedFlow<TransponderInfo>
) {
    companion object {
        val SYNC_START = byteArrayOf(0xAA.toByte(), 0x55)
        val SYNC_START_TRANSPONDER = byteArrayOf(0xAA.toByte(), 0x54)
        val APPROVE_COMMAND = byteArrayOf(0x02, 0x00)
        val SET_TIME_COMMAND = byteArrayOf(0x05, 0x00)
        val SYNC_END = byteArrayOf(0xDE.toByte(), 0xAD.toByte())

        const val SYNC_PACKAGE = "CHRONOS"
        const val SYNC_TIMEOUT = 10_000L
        const val BUFFER_SIZE = 32
        const val UDP_PORT_SERVER = 1309
        const val UDP_PORT_CLIENT = 1309
        const val UDP_SERVER_ADDRESS = "192.168.66.1"
        const val UDP_CLIENT_ADDRESS = "192.168.66.2"
    }

    /**
     * Replaced on every start, so send and receive always use the socket bound most recently.
     */
    private var datagramSocket: DatagramSocket

    init {
        datagramSocket = DatagramSocket(UDP_PORT_CLIENT).apply {
            receiveBufferSize = BUFFER_SIZE
            sendBufferSize = BUFFER_SIZE
        }
    }

    suspend fun startKartChrono() {
        // Release the port held by the previous socket before binding it again
        datagramSocket.close()
        datagramSocket = DatagramSocket(UDP_PORT_CLIENT).apply {
            receiveBufferSize = BUFFER_SIZE
            sendBufferSize = BUFFER_SIZE
        }
        coroutineScope {
            val sync = launch { sendSyncDatagram() }
            receiveDatagram()
            // coroutineScope waits for all children, so without this cancel the endless sync loop
            // would keep startKartChrono from returning.
            sync.cancel()
        }
    }

    suspend fun sendSyncDatagram() {
        while (true) {
            val bytes = SYNC_PACKAGE.toByteArray(Charsets.UTF_8)
            sendUDPMessage(bytes)
            delay(SYNC_TIMEOUT)
        }
    }

    suspend fun receiveDatagram() {
        while (true) {
            // Waits half a second between packets; receiveUDPMessage then blocks until a datagram
            // arrives.
            delay(500)
            // Closing the socket ends a blocked receive with a SocketException, and so the loop.
            try { receiveUDPMessage() } catch (e: SocketException) { if (datagramSocket.isClosed) return else throw e }
        }
    }

    suspend fun sendSetTimeCommand(time: Long) {
        val byteBuffer = ByteBuffer.allocate(Long.SIZE_BYTES)
        // Builds a 19-byte packet: AA 55, 05 00, two zero bytes, the time as 8 big-endian bytes,
        // three zero bytes, then DE AD.
        val message = SYNC_START + SET_TIME_COMMAND + byteArrayOf(0, 0) +
                byteBuffer.putLong(time).array() + byteArrayOf(0, 0, 0) + SYNC_END
        sendUDPMessage(message)
    }

    private suspend fun sendUDPMessage(
        buffer: ByteArray
    ) {
        // Logs the bytes as hex pairs, e.g. 0xAA gives "aa" and 0x05 gives "05".
        Log.d("LOG_TAG", "sendUDPMessage: string = ${buffer.joinToString(" ") {
            it.toUByte().toString(16).padStart(2, '0')
        }}")
        val datagramPackage = DatagramPacket(
            buffer,
            buffer.size,
            InetAddress.getByName(ServerAddress.host(UDP_SERVER_ADDRESS)),
            UDP_PORT_SERVER
        )
        datagramSocket.send(datagramPackage)
    }

    private suspend fun receiveUDPMessage() {
        val message = ByteArray(BUFFER_SIZE)
        val udpPacket = DatagramPacket(
            message,
            message.size,
            InetAddress.getByName(UDP_CLIENT_ADDRESS),
            UDP_PORT_SERVER
        )
        // A datagram longer than 32 bytes is cut to the buffer size.
        datagramSocket.receive(udpPacket)
        Log.d("LOG_TAG", "receiveUDPMessage: string = ${message.joinToString(" ") {
            it.toUByte().toString(16).padStart(2, '0')
        }}")
        // Packets that start with AA 55, and any other header except AA 54, are ignored.
        if (!SYNC_START.contentEquals(message.take(2).toByteArray())) {
            if (SYNC_START_TRANSPONDER.contentEquals(message.take(2).toByteArray())) {
                // Transponder number and time are little-endian in the packet
                val number = message.sliceArray(5..6)
                // Indices 7..14 give eight bytes; ByteBuffer reads big-endian, so bytes 0C 00 at
                // 5..6 become the number 12 once reversed.
                val time = message.sliceArray(7..14)
                telemetryFlow.emit(TransponderInfo(
                    ByteBuffer.wrap(number.reversedArray()).short,
                    ByteBuffer.wrap(time.reversedArray()).long
                ))
                // Echoes the raw number and time bytes, still little-endian, in a 20-byte reply.
                val approveMessage = SYNC_START + APPROVE_COMMAND + number + time +
                        byteArrayOf(0, 0, 0, 0) + SYNC_END
                sendUDPMessage(approveMessage)
            }
        }
    }

    suspend fun stopKartChronoManager() {
        datagramSocket.close()
    }
}
