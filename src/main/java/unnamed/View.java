package unnamed;

interface View {
    void show();
}
