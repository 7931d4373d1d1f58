#!/usr/bin/env bash
# Test server for Deploy, StartAllOnLinux and StopAllOnLinux: Debian's OpenSSH sshd on 127.0.0.1
# port 22, with its own config and host key in $DIR, password login for the user deploytest and
# the sftp subsystem. $DIR/home/.ssh/known_hosts holds its host key; the tests use $DIR/home as
# user.home. With a command after it, runs the command, then stops sshd and exits with its status.
set -e
DIR=/tmp/jalrevex-sshd
[ -x /usr/sbin/sshd ] || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q openssh-server; }
id deploytest >/dev/null 2>&1 || useradd -m -s /bin/bash deploytest
echo deploytest:deploytest | chpasswd
mkdir -p $DIR/home/.ssh /run/sshd
[ -f $DIR/host_key ] || ssh-keygen -q -t ed25519 -N '' -f $DIR/host_key
cat > $DIR/sshd_config <<CONFIG
ListenAddress 127.0.0.1
Port 22
HostKey $DIR/host_key
PidFile $DIR/sshd.pid
PasswordAuthentication yes
UsePAM no
Subsystem sftp internal-sftp
CONFIG
echo "127.0.0.1 $(cut -d' ' -f1,2 $DIR/host_key.pub)" > $DIR/home/.ssh/known_hosts
kill -0 "$(cat $DIR/sshd.pid 2>/dev/null)" 2>/dev/null || /usr/sbin/sshd -f $DIR/sshd_config
[ $# -eq 0 ] && exit 0
set +e
"$@"
rc=$?
kill "$(cat $DIR/sshd.pid)"
exit $rc
