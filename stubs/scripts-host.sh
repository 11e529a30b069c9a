#!/usr/bin/env bash
# Hace de esta maquina el host de scripts al que el programa llega por SSH: openssh-server de
# Debian en el puerto 22, el usuario de accesos.properties y el stand-in (ScriptStandIn) en cada
# ruta de jar que el programa lanza. Se puede volver a ejecutar sin riesgo.
set -euo pipefail
cd "$(dirname "$0")/.."

accesos=src/main/resources/accesos.properties
usuario=$(sed -n 's/^user=//p' "$accesos")
clave=$(sed -n 's/^pass=//p' "$accesos")

if [ ! -x /usr/sbin/sshd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server
fi
id "$usuario" >/dev/null 2>&1 || useradd -m -s /bin/sh "$usuario"
echo "$usuario:$clave" | chpasswd
# Se mira el puerto y no el proceso: un sshd ajeno (otro puerto u otra red) no sirve.
if ! (exec 3<>/dev/tcp/127.0.0.1/22) 2>/dev/null; then
    mkdir -p /run/sshd
    ssh-keygen -A
    /usr/sbin/sshd -p 22
fi

tmp=$(mktemp -d)
javac -d "$tmp" stubs/ScriptStandIn.java
jar cfe "$tmp/ScriptStandIn.jar" ScriptStandIn -C "$tmp" ScriptStandIn.class
for destino in \
    /home/scripts-wellatec/md/financiero/sources/generacion-excel-courier-md/dist/archivoImpresionMD.jar \
    /home/scripts-wellatec/md/financiero/sources/subir-respuesta-debitos/dist/subirRespuestaDebitos.jar \
    /home/scripts-wellatec/md/financiero/sources/ec.telconet.wellatec.cierredebitos/dist/cierreDebitos.jar \
    /home/scripts-wellatec/wellatec/src/telconet/financieroBundle/batch/GenerarcionFacturas.jar; do
    mkdir -p "$(dirname "$destino")"
    cp "$tmp/ScriptStandIn.jar" "$destino"
done
rm -rf "$tmp"
echo "Host de scripts listo: $usuario@localhost:22"
