package app.effect.impl;

public class EffectCatalogImpl {
}
