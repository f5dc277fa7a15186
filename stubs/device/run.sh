#!/usr/bin/env bash
# Runs a command on the stand-in phone: in a private mount namespace (root's unshare -m), tmpfs
# copies of stubs/device/efs and stubs/device/sys/class lie over /efs and /sys/class, and the
# stand-in commands of stubs/device/bin come first on the PATH. The repo and the real /efs and
# /sys/class stay as they are; the mounts end with the command.
# Usage: bash stubs/device/run.sh <command> [args...]
set -eu
device="$(cd "$(dirname "$0")" && pwd)"
if [ -z "${DEVICE_NAMESPACE:-}" ]; then
    [ -d /efs ] || mkdir /efs
    DEVICE_NAMESPACE=1 exec unshare -m bash "$0" "$@"
fi
mount --make-rprivate /
for node in efs sys/class; do
    mount -t tmpfs device-standin "/$node"
    cp -a "$device/$node/." "/$node/"
done
export PATH="$device/bin:$PATH"
exec "$@"
