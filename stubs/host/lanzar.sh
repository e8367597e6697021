#!/bin/sh
# Part of the stand-in for the device: starts the server stand-in and the mail service stand-in
# (port 3000) in the background and the app (Lanzador, under Robolectric) in the foreground, in one
# terminal. Every line goes to Lanzador (type help); a line "server COMMAND" goes on, in its turn,
# to the server stand-in through a FIFO. All print to the terminal; Lanzador's stderr (Robolectric's
# and the app's warnings and stack traces) goes to target/lanzador.log. The app's JVM reads the host
# names from stubs/host/hosts. Run it inside red-privada.sh's namespace, after a build that resolved
# the dependencies (mvn -B -q test -DskipTests); it runs Maven offline for the class path.
# --update FIREBASE_JSON CERTIFICATE starts the build that is not the store's: the Firebase
# stand-in reads that file, and the installed app is signed with that certificate (DER or PEM).
# Usage: sh stubs/host/red-privada.sh sh stubs/host/lanzar.sh [COMMAND FILE] [--update FIREBASE_JSON CERTIFICATE] [SERVER OPTIONS...]
cd "$(dirname "$0")/../.." || exit 1
ordenes="" actualizacion=""
case $1 in --*|"") ;; *) ordenes=$1; shift ;; esac
if [ "$1" = --update ]; then actualizacion="-Dfirebase.datos=$2 -Dlanzador.firmante=$3"; shift 3; fi
mvn -B -o -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
dir=$(mktemp -d)
mkfifo "$dir/servidor"
exec 3<>"$dir/servidor"
java stubs/servidor/ServidorCocina.java "$@" < "$dir/servidor" &
servidor=$!
java stubs/correo/ServicioCorreo.java 3000 &
correo=$!
trap 'kill $servidor $correo 2> /dev/null; rm -r "$dir"' EXIT
trap 'exit 130' INT TERM
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" -Drobolectric.usePreinstrumentedJars=false \
    -Djdk.net.hosts.file=stubs/host/hosts $actualizacion \
    -Dlanzador.servidor="$dir/servidor" com.quadera.popappcuisine.host.Lanzador ${ordenes:+"$ordenes"} 2> target/lanzador.log
