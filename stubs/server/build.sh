#!/bin/sh
# Builds the stand-in for the app's backend with the JDK alone into stubs/server/target/classes.
# Run it: java -cp stubs/server/target/classes standin.StandInServer [--port N] [--data DIR]
set -e
cd "$(dirname "$0")"
rm -rf target/classes
mkdir -p target/classes
javac --release 8 -nowarn -d target/classes $(find src -name '*.java')
