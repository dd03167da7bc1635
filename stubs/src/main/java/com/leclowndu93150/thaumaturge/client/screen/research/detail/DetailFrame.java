// Stand-in for Thaumaturge's DetailFrame: where the detail page of a research entry sits on the screen.
package com.leclowndu93150.thaumaturge.client.screen.research.detail;

public record DetailFrame(int left, int top, int width, int height) {
}
