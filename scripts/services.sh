#!/usr/bin/env bash
# Starts or stops what the service and its tests run on: the Kafka broker (KRaft, localhost:9092)
# and the Elasticsearch stand-in of stubs/ (localhost:9200). Their files and logs go to .services/.
# Usage: scripts/services.sh start|stop
set -euo pipefail
cd "$(dirname "$0")/.."
run="$PWD/.services"

wait_for() {
	for _ in $(seq 120); do
		(echo > "/dev/tcp/localhost/$1") 2> /dev/null && return 0
		sleep 1
	done
	echo "nothing answers on localhost:$1, see $run/*.log" >&2
	return 1
}

running() {
	[ -f "$run/$1.pid" ] && kill -0 "$(cat "$run/$1.pid")" 2> /dev/null
}

case "${1:-}" in
start)
	mkdir -p "$run"
	[ -d "$run/libs" ] || mvn -q -B -f scripts/services-pom.xml dependency:copy-dependencies -DoutputDirectory="$run/libs"
	if ! running kafka; then
		cat > "$run/server.properties" <<-PROPS
			process.roles=broker,controller
			node.id=1
			controller.quorum.voters=1@localhost:9093
			listeners=PLAINTEXT://localhost:9092,CONTROLLER://localhost:9093
			controller.listener.names=CONTROLLER
			log.dirs=$run/kafka-logs
			offsets.topic.replication.factor=1
			transaction.state.log.replication.factor=1
			transaction.state.log.min.isr=1
			group.initial.rebalance.delay.ms=0
		PROPS
		rm -rf "$run/kafka-logs"
		java -cp "$run/libs/*" kafka.tools.StorageTool format -t "$(java -cp "$run/libs/*" kafka.tools.StorageTool random-uuid)" \
			-c "$run/server.properties" > "$run/kafka.log" 2>&1
		nohup java -cp "$run/libs/*" kafka.Kafka "$run/server.properties" >> "$run/kafka.log" 2>&1 &
		echo $! > "$run/kafka.pid"
	fi
	if ! running elasticsearch; then
		nohup java -cp "$run/libs/*" stubs/ElasticsearchStandIn.java > "$run/elasticsearch.log" 2>&1 &
		echo $! > "$run/elasticsearch.pid"
	fi
	wait_for 9092
	wait_for 9200
	;;
stop)
	for name in elasticsearch kafka; do
		if running $name; then
			kill "$(cat "$run/$name.pid")"
			for _ in $(seq 60); do running $name || break; sleep 1; done
		fi
		rm -f "$run/$name.pid"
	done
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
