#!/bin/sh
# Test Samba server (Debian's samba; run as root): serves DIR/share as the share "media" on
# 127.0.0.1:445 with SMB1 allowed (for jcifs), to the user smbtest (password "secret"), to admin
# with an empty password (a Toshiba device's default login) and to guests. Its config, state and
# log stay in DIR. smbd runs in the foreground: SIGTERM stops it.
# Usage: smbd.sh DIR
set -e
dir=$(cd "$1" && pwd)
mkdir -p "$dir/share" "$dir/state"
cat > "$dir/smb.conf" <<EOF
[global]
	interfaces = lo
	bind interfaces only = yes
	smb ports = 445
	disable netbios = yes
	server min protocol = NT1
	ntlm auth = yes
	map to guest = Bad User
	passdb backend = tdbsam:$dir/state/passdb.tdb
	private dir = $dir/state
	lock directory = $dir/state
	state directory = $dir/state
	cache directory = $dir/state
	pid directory = $dir/state
	ncalrpc dir = $dir/state/ncalrpc
	log file = $dir/smbd.log
	load printers = no
	disable spoolss = yes
[media]
	path = $dir/share
	read only = no
	guest ok = yes
	force user = root
EOF
id -u smbtest > /dev/null 2>&1 || useradd -M -s /usr/sbin/nologin smbtest
printf 'secret\nsecret\n' | smbpasswd -c "$dir/smb.conf" -s -a smbtest > /dev/null
id -u admin > /dev/null 2>&1 || useradd -M -s /usr/sbin/nologin admin
printf '\n\n' | smbpasswd -c "$dir/smb.conf" -s -a admin > /dev/null
exec smbd -F -s "$dir/smb.conf"
