#!/bin/sh
# Part of the stand-in for the device: runs a command (the tests, the app, the server stand-in)
# inside a private network and mount namespace of its own. The namespace holds loopback and a veth
# pair, 10.77.0.2/24 (the tablet's Wi-Fi address) and 10.77.0.3/24, so that the app's broadcast
# search reaches a socket on 0.0.0.0, and a private tmpfs on /data for the folder Android gives
# the app's database. Nothing leaves the namespace. Needs root (unshare).
# Usage: sh stubs/host/red-privada.sh COMMAND [ARGS...]
[ -d /data ] || mkdir /data
exec unshare -n -m sh -c '
    ip link set lo up
    ip link add veth0 type veth peer name veth1
    ip addr add 10.77.0.2/24 brd + dev veth0
    ip addr add 10.77.0.3/24 brd + dev veth1
    ip link set veth0 up
    ip link set veth1 up
    mount -t tmpfs tmpfs /data
    exec "$@"' red-privada "$@"
