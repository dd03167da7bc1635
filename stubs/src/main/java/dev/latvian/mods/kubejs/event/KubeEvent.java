// Stand-in for KubeJS's KubeEvent: an event that scripts listen to.
package dev.latvian.mods.kubejs.event;

public interface KubeEvent {
}
