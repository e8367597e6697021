#!/bin/sh
# Part of the stand-in for the device: starts the server stand-in in the background and the app
# (Lanzador, under Robolectric) in the foreground, in one terminal. Every line goes to Lanzador
# (type help); a line "server COMMAND" goes on, in its turn, to the server stand-in through a FIFO.
# Both print to the terminal; Lanzador's stderr (Robolectric's and the app's warnings and stack
# traces) goes to target/lanzador.log. Run it inside red-privada.sh's namespace, after a build that
# resolved the dependencies (mvn -B -q test -DskipTests); it runs Maven offline for the class path.
# Usage: sh stubs/host/red-privada.sh sh stubs/host/lanzar.sh [COMMAND FILE] [SERVER OPTIONS...]
cd "$(dirname "$0")/../.." || exit 1
ordenes=""
case $1 in --*|"") ;; *) ordenes=$1; shift ;; esac
mvn -B -o -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
dir=$(mktemp -d)
mkfifo "$dir/servidor"
exec 3<>"$dir/servidor"
java stubs/servidor/ServidorCocina.java "$@" < "$dir/servidor" &
servidor=$!
trap 'kill $servidor; rm -r "$dir"' EXIT
trap 'exit 130' INT TERM
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" -Drobolectric.usePreinstrumentedJars=false \
    -Dlanzador.servidor="$dir/servidor" com.quadera.popappcuisine.host.Lanzador ${ordenes:+"$ordenes"} 2> target/lanzador.log
