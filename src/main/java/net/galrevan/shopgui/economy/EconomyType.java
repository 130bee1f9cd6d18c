package net.galrevan.shopgui.economy;

public enum EconomyType {
    VAULT,
    EXP
}
