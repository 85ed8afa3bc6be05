# bash script; the pom runs it as: bash tools/unpack-aars.sh <target>/aar
# Unzips each AAR that maven-dependency-plugin copied into a directory of its own:
#   $1/main-files/x-1.0.aar -> $1/main/x-1.0/   (and $1/test-files -> $1/test)
# plexus-archiver has no unarchiver for type "aar", so dependency:unpack-dependencies cannot do this.
# aapt2 reads the AARs' res/ as shipped: nothing is rewritten.
set -euo pipefail
base="$(cd "$1" && pwd)"
for kind in main test; do
  [ -d "$base/$kind-files" ] || continue
  for aar in "$base/$kind-files"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dest="$base/$kind/$name"
    if [ -d "$dest" ] && [ "$dest" -nt "$aar" ]; then continue; fi
    rm -rf "$dest"; mkdir -p "$dest"
    (cd "$dest" && jar xf "$aar")
    touch "$dest"
  done
done
