#!/bin/bash
# Uso: executeSqlFile.sh utente password database [file.sql]
# Senza file SQL crea il database vuoto (se manca); con il file lo esegue nel database.
if [ -z "$4" ]; then
	mysql --default-character-set=utf8 -u "$1" -p"$2" -e "CREATE DATABASE IF NOT EXISTS \`$3\`"
else
	mysql --default-character-set=utf8 -u "$1" -p"$2" "$3" < "$4"
fi
