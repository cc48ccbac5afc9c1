# Stand-in for the current-loop timer: UDP 1309; reports a transponder passing until the app acknowledges it, prints each frame it gets.
import socket
import struct
import sys

# timer.py <own address> <app's address> <transponder number> <passing time, ms>
own, app, number, passed = sys.argv[1], sys.argv[2], int(sys.argv[3]), int(sys.argv[4])
PORT = 1309
sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
sock.bind((own, PORT))
sock.settimeout(2)
# sync AA 54, three bytes, number and time little-endian, end DE AD
reading = b"\xaa\x54\x01\x00\x00" + struct.pack("<hq", number, passed) + b"\xde\xad"
print("ready", flush=True)
waiting = acknowledged = False
while True:
    try:
        frame, sender = sock.recvfrom(64)
    except socket.timeout:
        # not acknowledged yet: the reading is sent again
        if waiting:
            sock.sendto(reading, (app, PORT))
        continue
    if frame == b"CHRONOS":
        print("CHRONOS", flush=True)
        # the app is listening: the reading goes out
        if not waiting and not acknowledged:
            waiting = True
            sock.sendto(reading, (app, PORT))
    elif frame[:4] == b"\xaa\x55\x05\x00" and len(frame) == 19:
        print("SETTIME %d" % struct.unpack(">q", frame[6:14]), flush=True)
    elif frame[:4] == b"\xaa\x55\x02\x00" and len(frame) == 20:
        acked = struct.unpack("<hq", frame[4:14])
        print("ACK %d %d" % acked, flush=True)
        if acked == (number, passed):
            waiting, acknowledged = False, True
    else:
        print("OTHER " + frame.hex(), flush=True)
